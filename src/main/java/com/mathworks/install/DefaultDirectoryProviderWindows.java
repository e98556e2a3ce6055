/*
 * Prefers an application location stored in the registry, provided it names an existing directory.
 * Otherwise it falls back to an AbstractDefaultDirectoryProvider whose product directory is a
 * fixed top folder followed by the configured default directory name.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.Registry;

import java.io.File;

final class DefaultDirectoryProviderWindows implements DefaultDirectoryProvider {

    private final InstallConfiguration installConfiguration;
    private final Registry registry;
    private final DefaultDirectoryProvider defaultDirectoryProvider;

    @Inject
    DefaultDirectoryProviderWindows(final Registry argRegistry, final InstallConfiguration argInstallConfiguration) {
        installConfiguration = argInstallConfiguration;
        registry = argRegistry;
        defaultDirectoryProvider =
                new AbstractDefaultDirectoryProvider(argInstallConfiguration) {
                    @Override
                    protected String getProductDirectory(InstallConfiguration installConfiguration) {
                        // Joins with the platform separator, e.g. a configured name X gives the
                        // fixed folder name, the separator, then X.
                        return "MATLAB".concat(File.separator).concat(installConfiguration.getDefaultDirectoryName());
                    }
                };
    }

    @Override
    public File getDefaultDirectory() {
        // A stored location that is missing or is not a directory is ignored without being
        // reported, and the fallback is used.
        if (installConfiguration.isApplicationLocationStoredInRegistry(registry)) {
            final File directory = new File(installConfiguration.getApplicationLocation(registry));
            if (directory.isDirectory()) {
                return directory;
            }
        }
        return defaultDirectoryProvider.getDefaultDirectory();
    }

}
