package com.mathworks.install.input;

import com.mathworks.install.XMLParseException;

import java.io.File;
import java.io.IOException;

public interface InstallationInputFile {
    /** @return the file on the local file system which represents the installation input file. */
    File getFile();

    /**
     * Parses the file
     * @throws IOException if an I/O error occurred
     * @throws XMLParseException if the contents XML file is invalid
     */
    void parse() throws IOException, XMLParseException;
}
