/*
 * Turns an archive file into an Archive, reporting a failure to open it as IOException.
 */
package com.mathworks.install.archive;

import java.io.File;
import java.io.IOException;

/**
 * Opens archive files.
 */
public interface ArchiveFactory {
    Archive createArchive(File archiveFile) throws IOException;
}
