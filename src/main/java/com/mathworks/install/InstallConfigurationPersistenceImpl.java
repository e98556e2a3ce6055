/*
 * Saves only the class name of an install configuration and, on load, builds a fresh instance of
 * that class. No state of the configuration object is kept, so the instance returned by load is a
 * new, default-constructed one.
 */
package com.mathworks.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Keeps the class of the install configuration in appdata/installconfiguration.properties; load
 * makes a new configuration of that class through its no-argument constructor.
 */
final class InstallConfigurationPersistenceImpl implements InstallConfigurationPersistence {
    private static final String CLASS_KEY = "class";

    public void save(File installationFolder, InstallConfiguration configuration) throws IOException {
        final Properties properties = new Properties();
        properties.setProperty(CLASS_KEY, configuration.getClass().getName());
        final File file = getFile(installationFolder);
        // Creates the appdata folder if it is missing; otherwise opening the stream fails on a
        // fresh installation folder.
        FileUtils.forceMkdirParent(file);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            properties.store(outputStream, null);
        }
    }

    public InstallConfiguration load(File installationFolder) throws IOException {
        final Properties properties = new Properties();
        // A folder with no saved file fails here with FileNotFoundException, which is an
        // IOException.
        try (InputStream inputStream = new FileInputStream(getFile(installationFolder))) {
            properties.load(inputStream);
        }
        try {
            // A missing key, an unknown class, a class with no usable no-argument constructor, or
            // a class that is not an InstallConfiguration all end as the IOException below.
            return (InstallConfiguration) Class.forName(properties.getProperty(CLASS_KEY, "")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IOException("Cannot make the kept install configuration", e);
        }
    }

    private static File getFile(File installationFolder) {
        // For example, folder /opt/app gives /opt/app/appdata/installconfiguration.properties.
        return new File(new File(installationFolder, "appdata"), "installconfiguration.properties");
    }
}
