package com.mathworks.install.archive;

import com.google.inject.Inject;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/** The <tt>DecodeArchiveInputStreamExtractor</tt> class takes an
 * <tt>InputStream</tt> containing compressed archive data and decodes
 * that data prior to passing the <tt>InputStream</tt> to an
 * ArchiveInputStreamExtractor.
 * */
public final class DecodeArchiveInputStreamExtractor implements ArchiveInputStreamExtractor
{
    /** the archive input stream extractor which will be used to do the
     * actual extraction */
    private ArchiveInputStreamExtractor extractor;

    /**
     * Guice supplies the inner extractor here, but CommonsCompressModule builds this class with
     * new around the platform extractor.
     */
    @Inject
    public DecodeArchiveInputStreamExtractor (ArchiveInputStreamExtractor streamExtractor)
    {
        this.extractor = streamExtractor;
    }

    /**
     * Extract the file located at the given InputStream to the given output
     * directory.
     *
     * @param input - the InputStream to decode and extract into an output directory
     * @param outputDirectory - the output directory of the extraction
     * @param flowControlHandler - {@link InstallFlowControlHandler} which determines how to handle errors / cancellations
     * @param observers - observes the file entries in the extracted file.
     * @throws IOException - if an error occurs during extraction
     * @throws InterruptedException - if the extraction is interrupted
     */
    public void extract (InputStream input,
                         File outputDirectory,
                         InstallFlowControlHandler flowControlHandler,
                         InstallStatusObserver... observers) throws IOException, InterruptedException
    {
        DecodeInputStream decodeInputStream = null;
        BufferedInputStream bufferedInputStream = null;

        // Order matters: decoding sits beneath the buffer, so the buffer fills through
        // DecodeInputStream's array reads. The inner extractor may then use single-byte reads,
        // which DecodeInputStream alone rejects.
        try {
            // create a new DecodeInputStream from the original InputStream
            decodeInputStream = new DecodeInputStream(input);

            // buffer the decoded InputStream
            bufferedInputStream = new BufferedInputStream(decodeInputStream);

            // pass the InputStream to be extracted
            extractor.extract(bufferedInputStream, outputDirectory, flowControlHandler, observers);
        } finally {
                // make sure we close the input stream
                IOUtils.closeQuietly(bufferedInputStream);
                // Closing these filter streams also closes the caller's input, so that input is
                // closed when this method returns, even on failure. closeQuietly skips the null
                // left when construction fails.
                IOUtils.closeQuietly(decodeInputStream);
        }
    }
}
