/*
 * Extracts a zip stream by first writing the whole stream to a temporary file, then opening that
 * file as a ZipFile and passing each non-folder entry, with its own entry stream, to the entry
 * extractor. The temporary file is removed whether extraction succeeds, fails or is interrupted.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Copies the zip stream into a temporary file first, so that the zip's central directory, which
 * holds the Unix modes and marks symbolic links, can be read; folders are made as their files are
 * written.
 */
final class CopyInputStreamToTempZipFileExtractor implements ArchiveInputStreamExtractor {
    private final ZipArchiveEntryExtractor entryExtractor;
    private final IO io;

    CopyInputStreamToTempZipFileExtractor(ZipArchiveEntryExtractor entryExtractor, IO io) {
        this.entryExtractor = entryExtractor;
        this.io = io;
    }

    public void extract(InputStream inputStream, File outputDirectory, InstallFlowControlHandler flowControlHandler,
                        InstallStatusObserver... observers) throws IOException, InterruptedException {
        // Created in the default temporary folder, so that folder needs room for the whole
        // archive.
        final File tempZipFile = File.createTempFile("component", ".zip");
        try {
            // The copy is made with no IO observers, so progress is reported only per entry by the
            // entry extractor.
            io.createFileFromStream(inputStream, tempZipFile, 0, 0, new IOObserver[0]);
            // try-with-resources closes the zip file before the finally block deletes it, because
            // the file may not be deletable while it is still open.
            try (ZipFile zipFile = new ZipFile(tempZipFile)) {
                final Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
                while (entries.hasMoreElements()) {
                    final ZipArchiveEntry entry = entries.nextElement();
                    // Folder entries are skipped; the entry extractor makes the folders as their
                    // files are written.
                    if (!entry.isDirectory()) {
                        // Each entry stream is closed before the next entry is read, so only one
                        // entry stream is open at a time.
                        try (InputStream entryStream = zipFile.getInputStream(entry)) {
                            entryExtractor.extract(entryStream, entry, outputDirectory, flowControlHandler, observers);
                        }
                    }
                }
            }
        } finally {
            io.deleteFile(tempZipFile);
        }
    }
}
