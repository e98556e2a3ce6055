/*
 * Reads a contents XML file, and the files it names, from the same directory on disk. There is no
 * archive to hold open, so open and close do nothing and each stream opens its own file.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.archive.MissingEntryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

final class ContentsXMLFile extends AbstractInstallationInputFile {
    ContentsXMLFile(File file, XMLInstallationFileParser parser, ComponentSourceFactory factory) {
        super(file, parser, factory);
    }

    @Override
    public void open() throws IOException {
    }

    @Override
    public void close() {
    }

    @Override
    protected InputStream getInputStream(String name) throws IOException {
        final File inputFile = getFileFor(name);

        try {
            return FileUtils.openInputStream(inputFile);
        } catch (FileNotFoundException e) {
            // Mapping a missing file to MissingEntryException lets parse treat it like a missing
            // archive entry.
            throw new MissingEntryException(name);
        }
    }

    private File getFileFor(String name) {
        return new File(getFile().getParentFile(), name);
    }

    @Override
    protected InputStreamProvider getInputStreamProvider(String jarFileName) {
        return new FileInputStreamProvider(getFileFor(jarFileName));
    }

    /**
     * The file itself is the contents entry, so parse reads it as the list of contents.
     */
    protected String getContentsEntry() {
        return getFile().getName();
    }
}
