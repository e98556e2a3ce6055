package com.mathworks.install.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** An archive of files (e.g. a zip
 * file). */
public interface Archive
{
    public InputStream getInputStream(String entryName) throws IOException;

    public File getFile();

    /**
     * Releases the archive without reporting any failure to close it.
     */
    public void closeQuietly();
}
