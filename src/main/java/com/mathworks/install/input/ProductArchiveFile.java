/*
 * Reads a zip product archive whose contents entry and definitions are entries of the archive
 * itself.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.archive.Archive;
import com.mathworks.install.archive.ArchiveFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

final class ProductArchiveFile extends AbstractInstallationInputFile {
    private final ArchiveFactory archiveFactory;
    private Archive archive;

    ProductArchiveFile(File file, ArchiveFactory archiveFactory, XMLInstallationFileParser xmlInstallationFileParser, ComponentSourceFactory componentSourceFactory) {
        super(file, xmlInstallationFileParser, componentSourceFactory);
        this.archiveFactory = archiveFactory;
    }

    /**
     * Repeated calls reuse the archive already open. After close the field is null, so the next
     * open creates the archive again.
     */
    public void open() throws IOException {
        if (archive == null) {
            archive = archiveFactory.createArchive(getFile());
        }
    }

    /**
     * Requires open to have been called first, because the archive field is null otherwise.
     */
    protected InputStream getInputStream(String name) throws IOException {
        return archive.getInputStream(name);
    }

    public void close() {
        if (archive != null) {
            archive.closeQuietly();
        }
        archive = null;
    }

    @Override
    protected InputStreamProvider getInputStreamProvider(String jarFileName) {
        // The provider captures the archive that is open now, so its streams need this same
        // archive to still be open.
        return new ArchiveInputStreamProvider(archive, jarFileName);
    }

    protected String getContentsEntry() {
        // For a file named foo.zip, this gives the entry name mwcontents_foo.xml.
        return "mwcontents_" + FilenameUtils.getBaseName(getFile().getName()) + ".xml";
    }
}
