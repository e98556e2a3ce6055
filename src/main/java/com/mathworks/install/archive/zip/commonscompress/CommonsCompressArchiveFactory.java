/*
 * Treats every archive file as a zip, whatever its extension, and builds a new ZipArchive on each
 * call without caching.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.mathworks.install.archive.Archive;
import com.mathworks.install.archive.ArchiveFactory;

import java.io.File;
import java.io.IOException;

/**
 * Opens archive files as zip files.
 */
final class CommonsCompressArchiveFactory implements ArchiveFactory {
    public Archive createArchive(File archiveFile) throws IOException {
        // An IOException from the ZipArchive constructor reaches the caller unchanged.
        return new ZipArchive(archiveFile);
    }
}
