package com.mathworks.install;

import java.io.File;

/**
 * Abstract implementation of {@link DefaultDirectoryProvider} which is
 * used to enable fine-grain platform-specific control of
 * default directories.
 */
abstract class AbstractDefaultDirectoryProvider implements DefaultDirectoryProvider {
    private final InstallConfiguration installConfiguration;

    AbstractDefaultDirectoryProvider(final InstallConfiguration installConfiguration) {
        this.installConfiguration = installConfiguration;
    }

    /**
     * @see DefaultDirectoryProvider#getDefaultDirectory()
     */
    public final File getDefaultDirectory() {
        // The directory is the native application directory joined with the subclass's product
        // directory; it is fixed here so subclasses only choose the product part.
        return new File(getApplicationDirectory(), getProductDirectory(installConfiguration));
    }

    /**
     * Implemented in native code; calling this needs the native library loaded first.
     */
    private native String getApplicationDirectory();

    protected abstract String getProductDirectory(InstallConfiguration installConfiguration);
}
