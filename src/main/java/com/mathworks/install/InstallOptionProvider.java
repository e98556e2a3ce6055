package com.mathworks.install;

/**
 * Gives the install and uninstall options offered for a selection of products.
 */
public interface InstallOptionProvider {
    InstallOption[] getDefaultInstallOptions(Product[] products);

    /**
     * A single option, apart from the per-product install defaults.
     */
    InstallOption getDefaultPreferencesOption();

    InstallOption[] getUninstallOptions(Product[] products);
}
