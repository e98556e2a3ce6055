/*
 * Parses one installer XML stream for a platform architecture, then exposes the product or
 * component name and version it found.
 */
package com.mathworks.install;

import java.io.IOException;
import java.io.InputStream;

interface XMLParser {
    public void parse(InputStream xmlStream, String arch) throws IOException, XMLParseException;

    public void parse(InputStream xmlStream, String arch, String commonArch) throws IOException, XMLParseException;

    public String getProductNameAndVersion();

    public String getComponentNameAndVersion();
}
