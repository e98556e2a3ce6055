package com.mathworks.install.input;

import java.io.File;

/**
 * A file in an installation folder that is not an installation input; parsing it reads nothing.
 */
final class NoOpInstallationInputFile implements InstallationInputFile {
    private final File file;

    NoOpInstallationInputFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Reads nothing and never throws, so unrelated files in the folder are passed over.
     */
    public void parse() {
    }
}
