/*
 * Reads two kinds of installer XML. A contents listing has its definitions, component files and
 * manifests text collected into a Contents view. A definition file is parsed into the shared
 * product and component containers. For a definition, readInDefinition opens the stream once for
 * parsing and then again, so the raw bytes can be stored in the installed product data under the
 * name and version the parser reported. Both paths build JDOM documents with external entities
 * switched off.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.input.ComponentSourceProvider;
import com.mathworks.install.input.Contents;
import com.mathworks.install.input.XMLInstallationFileParser;
import com.mathworks.instutil.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

final class XMLInstallationFileParserImpl implements XMLInstallationFileParser {
    private final XMLParserFactory parserFactory;
    private final InstalledProductData fileList;
    private final Platform platform;

    @Inject
    XMLInstallationFileParserImpl(final XMLParserFactory parserFactory, final InstalledProductData fileList,
            Platform platform) {
        this.parserFactory = parserFactory;
        this.fileList = fileList;
        this.platform = platform;
    }

    private XMLParser createParser(ComponentSourceProvider cSP) {
        return parserFactory.createParser(cSP);
    }

    public Contents parseContents(InputStream defnStream) throws IOException, XMLParseException {
        return getContents(getRootElement(defnStream));
    }

    private static Element getRootElement(InputStream defnFile) throws IOException, XMLParseException {
        final SAXBuilder saxBuilder = new SAXBuilder();
        // do not resolve external entities
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        final Document definitionDocument;
        try {
            definitionDocument = saxBuilder.build(defnFile);
        } catch (JDOMException jE) {
            // The JDOM failure is wrapped so that callers catch one XMLParseException type; I/O
            // failures still surface as IOException.
            throw new XMLParseException(jE);
        }
        return definitionDocument.getRootElement();
    }

    private static Contents getContents(Element rootNode) {
        final Collection<String> definitions = new ArrayList<>();
        final Collection<String> componentFiles = new ArrayList<>();
        final Collection<String> manifests = new ArrayList<>();
        // The root name is matched ignoring case; a root with any other name gives a Contents
        // whose three arrays are empty, not an error.
        if ("contents".equalsIgnoreCase(rootNode.getName())) {
            // Only direct children with exactly this name are read, and each one contributes its
            // text content.
            for (final Element xmlNode : (List<Element>) rootNode.getChildren("definitions")) {
                definitions.add(xmlNode.getText());
            }
            for (final Element xmlNode : (List<Element>) rootNode.getChildren("componentFiles")) {
                componentFiles.add(xmlNode.getText());
            }
            for (final Element xmlNode : (List<Element>) rootNode.getChildren("manifests")) {
                manifests.add(xmlNode.getText());
            }
        }

        // Each getter copies its list into a new array on every call, so callers cannot change the
        // collected lists.
        return new Contents() {
            public String[] getDefinitions() {
                return definitions.toArray(new String[definitions.size()]);
            }

            public String[] getComponentFiles() {
                return componentFiles.toArray(new String[componentFiles.size()]);
            }

            public String[] getManifests() {
                return manifests.toArray(new String[manifests.size()]);
            }
        };
    }

    private static final String PRODUCTDATA = "productdata";

    public void readInDefinition(InputStreamProvider isp, ComponentSourceProvider cSP) throws IOException,
            XMLParseException {
        InputStream inputStream = null;
        InputStream rawDataStream = null;
        try {
            inputStream = isp.getInputStream();
            // A null stream means there is nothing to read: the method returns without recording
            // any data.
            if (inputStream != null) {
                // A new parser is made on each call for this component source provider, so name
                // and version fields from an earlier file cannot carry over.
                final XMLParser parser = createParser(cSP);
                // The file name goes into the commonArch slot of XMLParser.parse.
                parser.parse(inputStream, platform.getArchString(), isp.getFileName());
                // The parser has consumed the first stream, so a second one is requested for the
                // raw bytes; the provider must return a fresh stream on each call.
                rawDataStream = isp.getInputStream();
                // A name starting with "productdata" (case sensitive) is stored as product data
                // keyed by the product name and version. Any other name is stored as component
                // data keyed by the last component the parser built.
                if (isp.getName().startsWith(PRODUCTDATA)) {
                    final String nameAndVersionOfProduct = parser.getProductNameAndVersion();
                    fileList.addProductData(nameAndVersionOfProduct, rawDataStream);
                } else {
                    final String nameAndVersionOfComponent = parser.getComponentNameAndVersion();
                    fileList.addComponentData(nameAndVersionOfComponent, rawDataStream);
                }
            }
        } finally {
            // Both streams are closed here even when parsing or storing fails, and closeQuietly
            // skips nulls. The containers therefore have the raw stream only for the length of the
            // add call.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(rawDataStream);
        }
    }
}
