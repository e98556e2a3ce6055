package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.XMLParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the contents file of an installation input and the definitions it lists.
 */
public interface XMLInstallationFileParser {
    /**
     * Reads only the list of entries; the definitions it names are read afterwards through
     * readInDefinition.
     */
    Contents parseContents(InputStream contentsStream) throws IOException, XMLParseException;

    /**
     * Reads one product or component definition; its components are sourced by the provider.
     */
    void readInDefinition(InputStreamProvider definition, ComponentSourceProvider componentSourceProvider) throws IOException, XMLParseException;
}
