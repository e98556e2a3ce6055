/*
 * Each factory method returns a lambda that captures the given stream and does nothing until
 * extract is called. Archive sources pass the stream, folder, handler and observers straight to
 * the extractor. Manifest sources read every line, copy each listed file from root to the same
 * relative path under the destination, and then tell the observers. The bytes copied are reported
 * through an IOObserverAdapter, which checks for a cancel on each write.
 */
package com.mathworks.install.input;

import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.IOObserverAdapter;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Archive sources are extracted by the archive extractor; manifest sources copy the files they
 * list from the source root into the installation folder, keeping their relative paths.
 */
final class ComponentSourceFactoryImpl implements ComponentSourceFactory {
    private final ArchiveInputStreamExtractor extractor;
    private final IO io;
    /**
     * The folder that the relative paths in a manifest are resolved against.
     */
    private final String root;

    ComponentSourceFactoryImpl(ArchiveInputStreamExtractor extractor, IO io, String root) {
        this.extractor = extractor;
        this.io = io;
        this.root = root;
    }

    public ComponentSource createArchiveComponentSource(final InputStream archiveStream) {
        return (destinationFolder, flowControlHandler, observers) ->
            extractor.extract(archiveStream, destinationFolder, flowControlHandler, observers);
    }

    public ComponentSource createManifestComponentSource(final InputStream manifestStream) {
        return (destinationFolder, flowControlHandler, observers) -> {
            try {
                // The whole manifest is read before any copying starts. Each line is trimmed, so
                // stray spaces or a trailing carriage return do not end up in the path, and blank
                // lines are skipped.
                for (String line : IOUtils.readLines(manifestStream, StandardCharsets.UTF_8)) {
                    final String fileName = line.trim();
                    if (!fileName.isEmpty()) {
                        final File source = new File(root, fileName);
                        final File destination = new File(destinationFolder, fileName);
                        try (InputStream sourceStream = new FileInputStream(source)) {
                            // The copy keeps the source file's last-modified time, and the adapter
                            // turns each reported byte count into status units after checking for
                            // a cancel.
                            io.createFileFromStream(sourceStream, destination, source.lastModified(), 0,
                                                    new IOObserver[]{new IOObserverAdapter(flowControlHandler, observers)});
                        }
                        // Observers hear addFile only after the copy returns, so a file whose copy
                        // threw is never reported.
                        for (InstallStatusObserver observer : observers) {
                            observer.addFile(destination);
                        }
                    }
                }
            } finally {
                // The manifest stream is closed whether the copies succeed or throw partway
                // through.
                IOUtils.closeQuietly(manifestStream);
            }
        };
    }
}
