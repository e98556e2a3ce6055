/*
 * Reads an installation input, either an archive or a contents XML file, through subclass hooks
 * that open the source, read named entries and name the contents entry. parse opens the source,
 * reads the contents entry to record which names are component archives and which are manifests,
 * reads each listed definition, then closes the source. Afterwards canSource and
 * getComponentSource answer from those two name lists. getComponentSource also calls
 * getInputStream, so a subclass that needs an open source must be opened again before it is used.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.XMLParseException;
import com.mathworks.install.archive.MissingEntryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.io.IOUtils;

abstract class AbstractInstallationInputFile implements InstallationInputFile, ComponentSourceProvider {
    private final File file;
    private final XMLInstallationFileParser xmlInstallationFileParser;
    private final ComponentSourceFactory componentSourceFactory;
    /**
     * Filled only by parse and only ever appended to, so a second parse lists each name twice; the
     * contains checks still give the same answers.
     */
    private Collection<String> componentFiles = new ArrayList<String>();
    private Collection<String> manifests = new ArrayList<String>();

    AbstractInstallationInputFile(File file, XMLInstallationFileParser xmlInstallationFileParser, ComponentSourceFactory componentSourceFactory) {
        this.file = file;
        this.xmlInstallationFileParser = xmlInstallationFileParser;
        this.componentSourceFactory = componentSourceFactory;
    }

    public final File getFile() {
        return file;
    }

    public final ComponentSource getComponentSource(String name) throws IOException {
        // Component archives are checked before manifests, so a name in both lists yields an
        // archive source.
        if (componentFiles.contains(name)) {
            return componentSourceFactory.createArchiveComponentSource(getInputStream(name));
        } else if (manifests.contains(name)) {
            return componentSourceFactory.createManifestComponentSource(getInputStream(name));
        } else {
            throw new MissingEntryException(name);
        }
    }

    protected abstract InputStream getInputStream(String name) throws IOException;

    public final boolean canSource(String name) {
        return componentFiles.contains(name) || manifests.contains(name);
    }

    public final void parse() throws IOException, XMLParseException {
        // open runs before the try, so if open throws, the close in finally is never reached.
        open();
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(getContentsEntry());
            final Contents contents = xmlInstallationFileParser.parseContents(inputStream);
            componentFiles.addAll(Arrays.asList(contents.getComponentFiles()));
            manifests.addAll(Arrays.asList(contents.getManifests()));
            readInDefinitions(contents.getDefinitions());
        } catch (MissingEntryException e) {
            // A missing contents entry leaves both lists empty, so canSource is false for every
            // name, and parse returns normally instead of failing. A definition missing from an
            // archive whose contents entry was read is a corrupted archive.
            if (inputStream != null) {
                throw e;
            }
            return; // No contents file found.
        } finally {
            IOUtils.closeQuietly(inputStream);
            // Runs on every exit, including the early return and any exception, after the stream
            // has been closed.
            close();
        }
    }

    private void readInDefinitions(String[] jarFileNames) throws IOException, XMLParseException {
        // Parse errors are held so that every definition is still read, and only the last one is
        // rethrown. An IOException, in contrast, leaves the loop at once.
        XMLParseException delayedException = null;
        for (String jarFileName : jarFileNames) {
            try {
                xmlInstallationFileParser.readInDefinition(getInputStreamProvider(jarFileName), this);
            } catch (XMLParseException e) {
                delayedException = e;
            }
        }
        if (delayedException != null) {
            throw delayedException;
        }
    }

    protected abstract InputStreamProvider getInputStreamProvider(String jarFileName);

    protected abstract String getContentsEntry();
}
