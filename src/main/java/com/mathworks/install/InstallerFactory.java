package com.mathworks.install;

/**
 * Creates the installers of an architecture for the products on offer.
 */
interface InstallerFactory {
    /**
     * Both kinds take the same arguments; only their options differ.
     */
    Installer createInstaller(String arch, InstallableProduct[] products);

    /**
     * @return an installer whose options are the uninstall options of its products
     */
    Installer createUnInstaller(String arch, InstallableProduct[] products);
}
