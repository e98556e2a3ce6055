/*
 * Guice module for the archive layer: configure binds the zip entry extractor and the archive
 * factory to their implementations, and the provider method builds the stream extractor from those
 * bindings plus Platform and IO. Whichever extractor the platform picks, it is always wrapped in a
 * DecodeArchiveInputStreamExtractor before being handed out.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.archive.DecodeArchiveInputStreamExtractor;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

public final class CommonsCompressModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(ZipArchiveEntryExtractor.class).to(ZipArchiveEntryExtractorImpl.class);
        bind(ArchiveFactory.class).to(CommonsCompressArchiveFactory.class);
    }

    /**
     * Guice calls this for every injected ArchiveInputStreamExtractor; the
     * zipArchiveEntryExtractor argument comes from the binding made in configure.
     */
    @Provides
    static ArchiveInputStreamExtractor provideArchiveInputStreamExtractor(Platform platform, ZipArchiveEntryExtractor zipArchiveEntryExtractor, IO io)
    {
        final ArchiveInputStreamExtractor archiveInputStreamExtractor;

        // use ZipArchiveInputStreamExtractor on Windows
        if (platform.isWindows())
        {
            archiveInputStreamExtractor = new ZipArchiveInputStreamExtractor(zipArchiveEntryExtractor);
        }
        else
        {
            archiveInputStreamExtractor = new CopyInputStreamToTempZipFileExtractor(zipArchiveEntryExtractor, io);
        }


        // Wrapping last means the decoding stream sits in front of either extractor, so the zip
        // reader only ever sees decoded bytes.
        return new DecodeArchiveInputStreamExtractor(archiveInputStreamExtractor);
    }
}
