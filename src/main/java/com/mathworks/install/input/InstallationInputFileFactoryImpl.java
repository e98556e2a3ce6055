/*
 * Chooses how an input file is read. Files that fail the archive filter get a no-op input, and so
 * do accepted files that neither open as a zip nor have a name starting with mwcontents. The zip
 * check comes first, so the name prefix only matters for files that do not open as a zip.
 */
package com.mathworks.install.input;

import com.google.inject.Inject;
import com.mathworks.install.archive.ArchiveFactory;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

final class InstallationInputFileFactoryImpl implements InstallationInputFileFactory {
    private final ArchiveFactory archiveFactory;
    private final XMLInstallationFileParser xmlInstallationFileParser;
    private final ComponentSourceFactory componentSourceFactory;

    @Inject
    InstallationInputFileFactoryImpl(ArchiveFactory archiveFactory,
                                     XMLInstallationFileParser xmlInstallationFileParser,
                                     ComponentSourceFactory componentSourceFactory) {
        this.archiveFactory = archiveFactory;
        this.xmlInstallationFileParser = xmlInstallationFileParser;
        this.componentSourceFactory = componentSourceFactory;
    }

    public InstallationInputFile createInstallationFile(File file) {
        // A new filter is built on each call from the current default locale, so a later change of
        // the default locale applies to later calls.
        if(new ArchiveFileFilter(Locale.getDefault()).accept(file)) {
            if (isProductArchive(file)) {
                return new ProductArchiveFile(file, archiveFactory, xmlInstallationFileParser, componentSourceFactory);
            } else if (isContentsFile(file)) {
                return new ContentsXMLFile(file, xmlInstallationFileParser, componentSourceFactory);
            }
        }
        return new NoOpInstallationInputFile(file);
    }

    private static boolean isContentsFile(File file) {
        return file.getName().startsWith("mwcontents");
    }

    /**
     * A file counts as a product archive exactly when ZipFile can open it; the extension is not
     * checked here. The probe handle is closed at once, and a failure to close it is ignored
     * because only opening matters.
     */
    private static boolean isProductArchive(File file) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
