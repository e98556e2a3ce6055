/*
 * Supplies the default installation folder by delegating to an AbstractDefaultDirectoryProvider.
 * That provider's product directory is the configuration's default installation directory for the
 * injected platform.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.Platform;

import java.io.File;

final class DefaultDirectoryProviderNonWindows implements DefaultDirectoryProvider {

    private final DefaultDirectoryProvider defaultDirectoryProvider;

    @Inject
    DefaultDirectoryProviderNonWindows(final InstallConfiguration argInstallConfiguration, final Platform argPlatform) {
        // Built once here; the anonymous subclass captures the platform for every later call.
        defaultDirectoryProvider =
                new AbstractDefaultDirectoryProvider(argInstallConfiguration) {
                    @Override
                    protected String getProductDirectory(InstallConfiguration installConfiguration) {
                        return installConfiguration.getDefaultInstallationDirectory(argPlatform);
                    }
                };
    }


    @Override
    public File getDefaultDirectory() {
        return defaultDirectoryProvider.getDefaultDirectory();
    }
}
