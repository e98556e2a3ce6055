/*
 * Accepts plain files ending in .zip or .xml whose names do not start with a dot, and which either
 * carry no language suffix or carry the suffix for the given locale.
 */
package com.mathworks.install.input;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

class ArchiveFileFilter implements FileFilter {
    private final Locale locale;
    ArchiveFileFilter(Locale locale) {
        this.locale = locale;
    }

    public boolean accept(File file) {
        String fileName = file.getName();
        return !file.isDirectory() && (isZipFile(fileName) || isXmlFile(fileName)) && !isHiddenFile(fileName) && isFileSupportedByLocale(fileName);
    }

    private boolean isXmlFile(String fileName) {
        return FilenameUtils.isExtension(fileName, "xml");
    }

    private boolean isFileSupportedByLocale(String fileName) {
        return !isLanguageSpecificFileName(fileName) || isFileNameSpecificToCurrentLanguage(fileName);
    }

    private boolean isFileNameSpecificToCurrentLanguage(String fileName) {
        return FilenameUtils.getBaseName(fileName).endsWith("_" + locale.getLanguage());
    }

    private static boolean isZipFile(String fileName) {
        return FilenameUtils.isExtension(fileName, "zip");
    }

    private static boolean isHiddenFile(String fileName) {
        return fileName.startsWith(".");
    }

    private boolean isLanguageSpecificFileName(String fileName) {
        // A base name ending in an underscore and two lowercase letters counts as language
        // specific. Under an English locale, setup_de.xml is rejected, while mwcontents_foo.xml
        // has three letters after its underscore and is accepted.
        return FilenameUtils.getBaseName(fileName).matches("^.*?_[a-z]{2}$");
    }
}
