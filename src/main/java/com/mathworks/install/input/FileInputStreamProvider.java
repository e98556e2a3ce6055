/*
 * Serves a file on disk as an input stream source, opening a fresh stream on each call that the
 * caller must close. getName and getFileName both return the file's simple name.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

final class FileInputStreamProvider implements InputStreamProvider {
    private final File file;

    FileInputStreamProvider(File file) {
        this.file = file;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return FileUtils.openInputStream(file);
    }

    @Override
    public String getName() {
        return getFileName();
    }

    @Override
    public String getFileName() {
        return file.getName();
    }
}
