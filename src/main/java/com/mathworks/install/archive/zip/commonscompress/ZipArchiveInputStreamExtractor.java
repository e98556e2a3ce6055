package com.mathworks.install.archive.zip.commonscompress;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * Extracts a zip stream as it is read. A zip's local headers carry no Unix modes, so this suits
 * Windows, where there are none to keep; folders are made as their files are written.
 */
final class ZipArchiveInputStreamExtractor implements ArchiveInputStreamExtractor {
    private final ZipArchiveEntryExtractor entryExtractor;

    ZipArchiveInputStreamExtractor(ZipArchiveEntryExtractor entryExtractor) {
        this.entryExtractor = entryExtractor;
    }

    public void extract(InputStream inputStream, File outputDirectory, InstallFlowControlHandler flowControlHandler,
                        InstallStatusObserver... observers) throws IOException, InterruptedException {
        // Not closed here, so the caller's stream stays open for the caller to close.
        final ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(inputStream);
        ZipArchiveEntry entry;
        // getNextEntry skips whatever the previous entry left unread.
        while ((entry = zipInputStream.getNextEntry()) != null) {
            // Folder entries are skipped, so empty folders are not created.
            if (!entry.isDirectory()) {
                entryExtractor.extract(zipInputStream, entry, outputDirectory, flowControlHandler, observers);
            }
        }
    }
}
