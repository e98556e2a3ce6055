/*
 * Exposes one named entry of an archive as an input stream source. Each getInputStream call asks
 * the archive again, so the archive must still be open at that time.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.archive.Archive;

import java.io.IOException;
import java.io.InputStream;

class ArchiveInputStreamProvider implements InputStreamProvider {
    private final Archive archive;
    private final String name;

    ArchiveInputStreamProvider(Archive archive, String name) {
        this.archive = archive;
        this.name = name;
    }

    public InputStream getInputStream() throws IOException {
        return archive.getInputStream(name);
    }

    public String getName() {
        return name;
    }

    /**
     * This is the archive's own file name, unlike getName, which gives the entry name.
     */
    public String getFileName() {
        return archive.getFile().getName();
    }
}
