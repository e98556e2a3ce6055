package com.mathworks.install;

import java.io.File;
import java.io.IOException;

/**
 * Provides operations relating to the version of installed product data - version.xml
 * and version.txt files.
 * 
 */
interface InstalledProductDataVersion {

    /**
     * @param installRoot the installation root folder
     * @throws InvalidInstallationFolderException if the installed data is not compatible
     */
    void validate(File installRoot) throws InvalidInstallationFolderException;

    /**
     * @param installRoot the installation root folder
     * @throws IOException if the version file cannot be written
     */
    void write(File installRoot) throws IOException;

}
