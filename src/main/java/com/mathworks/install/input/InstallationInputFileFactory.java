package com.mathworks.install.input;

import java.io.File;

public interface InstallationInputFileFactory {
    /**
     * Creates an {@link InstallationInputFile} based on the input file.
     *
     * @param file the input file
     * @return an implementation of the InstallationInputFile - either a {@link ProductArchiveFile},
     * {@link ContentsXMLFile} or {@link NoOpInstallationInputFile}.
     */
    InstallationInputFile createInstallationFile(File file);
}
