/*
 * Checks that the installed data under appdata was written for the same usage as the current
 * InstallConfiguration, and writes the marker later checks read. validate prefers version.xml and
 * reads its usage id; only when that file is absent does it fall back to version.txt, accepted
 * just for content "1.0" and then treated as usage "professional". Any read or parse failure
 * becomes an incompatible-folder InvalidInstallationFolderException. write always produces
 * version.xml with version 2.0 and the current usage, then removes version.txt.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.InstutilResourceKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Validates and writes the installed product data version file for a specified MATLAB installation.
 * 
 */
public final class InstalledProductDataVersionImpl implements InstalledProductDataVersion {

    private static final String VERSION = "2.0";
    private static final String XML_FILE_NAME = "version.xml";
    private static final String ROOT_TAG = "installedProductData";
    private static final String VERSION_TAG = "version";
    private static final String USAGE_TAG = "usage";
    private static final String USAGE_ID = "id";
    private static final String USAGE_DISPLAYED_STRING = "displayedString";
    private static final String APPDATA = "appdata";
    private final InstallConfiguration installConfiguration;

    @Inject
    public InstalledProductDataVersionImpl(InstallConfiguration installConfiguration) {
        this.installConfiguration = installConfiguration;
    }
    
    @Override
    public void validate(File folder) throws InvalidInstallationFolderException {
        File xmlFile = getXMLFile(folder);
        File txtFile = getVersionTxtFile(folder);
        
        if (xmlFile.exists()) {
            validateXML(xmlFile);
        } else {
            validateVersionTxt(txtFile);    
        }
    }

    private static File getVersionTxtFile(File folder) {
        return new File(getAppdataFolder(folder), "version.txt");
    }
    
    /**
     * The whole file must equal "1.0" ignoring case; any other text, including extra whitespace
     * such as a trailing newline, or a missing file counts as incompatible.
     */
    private void validateVersionTxt(File versionFile)
            throws InvalidInstallationFolderException {
        try {
            String contents = FileUtils.readFileToString(versionFile);
            if (isVersion1(contents)) {
                // A version 1 file records no usage, so it is checked as if its usage id were
                // "professional".
                validateUsage(installConfiguration,
                        "professional",
                        "Professional Version");
            } else {
                throwIncompatibleFolderException();
            }
        } catch (IOException e) {
            throwIncompatibleFolderException();
        }
    }

    /**
     * The message comes from a resource key filled in with the release string.
     */
    private static void throwIncompatibleFolderException()
            throws InvalidInstallationFolderException {
        String message = InstallResourceKeys.ERROR_INCOMPATIBLE_FILE_LIST_VERSION
                .getString(InstutilResourceKeys.RELEASE.getString());
        throw new InvalidInstallationFolderException(message);
    }

    private void validateXML(File xmlFile)
            throws InvalidInstallationFolderException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(xmlFile);
            Element rootElement = getRootElement(fis);
            validateUsage(installConfiguration, rootElement);
        } catch (JDOMException e) {
            throwIncompatibleFolderException();
        } catch (IOException e) {
            throwIncompatibleFolderException();
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Reads the id and displayedString attributes of the usage child of the root element.
     */
    private static void validateUsage(final InstallConfiguration installConfiguration, Element rootElement)
            throws InvalidInstallationFolderException {
        Element usageElement = rootElement.getChild(USAGE_TAG);
        String usageId = usageElement.getAttributeValue(USAGE_ID);
        String displayedString = usageElement
                .getAttributeValue(USAGE_DISPLAYED_STRING);
        validateUsage(installConfiguration, usageId, displayedString);
    }

    private static Element getRootElement(FileInputStream fis)
            throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        // External entities and DTDs are never resolved.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document = builder.build(fis);
        Element rootElement = document.getRootElement();
        return rootElement;
    }

    /**
     * Ids are compared ignoring case; on a mismatch the message names the current usage string and
     * the one recorded in the file.
     */
    private static void validateUsage(final InstallConfiguration installConfiguration,
            String usageId, String usageString)
            throws InvalidInstallationFolderException {
        if (!installConfiguration.getUsageId()
                .equalsIgnoreCase(usageId)) {
            String message = InstallResourceKeys.ERROR_INCOMPATIBLE_FILE_LIST_USAGE
                    .getString(installConfiguration.getUsageString(),
                            usageString);
            throw new InvalidInstallationFolderException(
                    message);
        }
    }

    private static boolean isVersion1(String contents) {
        return contents.equalsIgnoreCase("1.0");
    }

    private static File getXMLFile(File matlabRoot) {
        return new File(getAppdataFolder(matlabRoot), XML_FILE_NAME);
    }

    @Override
    public void write(File matlabRoot) throws IOException {
        createAppdataFolderIfNecessary(matlabRoot);
        
        FileOutputStream xmlStream = null;
        try
        {
            xmlStream = createXMLOutputStream(matlabRoot);
            writeXML(installConfiguration, xmlStream);
            deleteVersionTxtFileIfNecessary(matlabRoot);
        } finally {
            IOUtils.closeQuietly(xmlStream);
        }
    }

    private static void deleteVersionTxtFileIfNecessary(File matlabRoot)
            throws IOException {
        File version1File = getVersionTxtFile(matlabRoot);
        if (version1File.exists()) {
            FileUtils.forceDelete(version1File);
        }
    }
    
    /**
     * setWritable(true) lets an existing read-only version.xml be overwritten; for a missing file
     * it has no effect and the stream creates the file.
     */
    private static FileOutputStream createXMLOutputStream(File matlabRoot)
        throws FileNotFoundException {
            File file = getXMLFile(matlabRoot);
            file.setWritable(true);
            return new FileOutputStream(file);
    }
    
    /**
     * The result of mkdirs is not checked; a folder that could not be created shows up as
     * FileNotFoundException when the stream is opened.
     */
    private static void createAppdataFolderIfNecessary(File matlabRoot) {
        File appdataFolder = getAppdataFolder(matlabRoot);
        appdataFolder.mkdirs();
    }
    
    private static void writeXML(InstallConfiguration installConfiguration, FileOutputStream xmlStream)
            throws IOException {
        Element root = createXMLContent(installConfiguration);
        Document doc = new Document(root);
        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        xmlOutput.output(doc, xmlStream);
    }
    
    /**
     * Produces <installedProductData version="2.0"><usage id="..."
     * displayedString="..."/></installedProductData>, the layout validateXML reads back.
     */
    private static Element createXMLContent(InstallConfiguration installConfiguration) {
        Element usageElement = createUsageElement(installConfiguration);
        return createRootElement(usageElement);
    }
    
    private static Element createUsageElement(InstallConfiguration installConfiguration) {
        Element usageElement = new Element(USAGE_TAG);
        usageElement.setAttribute(USAGE_ID, installConfiguration.getUsageId());
        usageElement.setAttribute(USAGE_DISPLAYED_STRING, installConfiguration.getUsageString());
        return usageElement;
    }

    private static Element createRootElement(Element usageElement) {
        Element rootElement = new Element(ROOT_TAG);
        rootElement.setAttribute(VERSION_TAG, VERSION);
        rootElement.addContent(usageElement);
        return rootElement;
    }

    private static File getAppdataFolder(File matlabRoot) {
        return new File(matlabRoot, APPDATA);
    }

}
