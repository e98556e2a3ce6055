package com.mathworks.install.input;

import java.io.InputStream;

/**
 * Creates the component sources of the entries an installation input holds.
 */
public interface ComponentSourceFactory {
    /**
     * @param archiveStream a component archive
     */
    ComponentSource createArchiveComponentSource(InputStream archiveStream);

    /**
     * @param manifestStream a list of files, one per line, relative to the source root
     */
    ComponentSource createManifestComponentSource(InputStream manifestStream);
}
