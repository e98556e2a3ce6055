/*
 * Holds the collaborators that every installer needs and hands them to each new InstallerImpl. An
 * uninstaller is the same installer with its options switched to the uninstall options.
 */
package com.mathworks.install;

import com.mathworks.instutil.IO;
import com.mathworks.instutil.logging.AppLogger;

/**
 * Builds installers that run the pre, main and post product installers, in that order.
 */
final class InstallerFactoryImpl implements InstallerFactory {
    private final InstallOptionProvider installOptionProvider;
    private final InstalledProductData installedProductData;
    private final InstalledProductDataFactory installedProductDataFactory;
    private final ProductContainer productContainer;
    private final IO io;
    private final AppLogger logger;
    private final ProductInstaller[] productInstallers;

    InstallerFactoryImpl(InstallOptionProvider installOptionProvider, InstalledProductData installedProductData,
                         InstalledProductDataFactory installedProductDataFactory, ProductContainer productContainer,
                         IO io, AppLogger logger, ProductInstaller... productInstallers) {
        this.installOptionProvider = installOptionProvider;
        this.installedProductData = installedProductData;
        this.installedProductDataFactory = installedProductDataFactory;
        this.productContainer = productContainer;
        this.io = io;
        this.logger = logger;
        // The varargs array is copied, so later changes the caller makes to its own array do not
        // alter the installers made here.
        this.productInstallers = productInstallers.clone();
    }

    /**
     * Each call builds a new installer; all installers share the same collaborators and the same
     * copied product-installer array.
     */
    public Installer createInstaller(String arch, InstallableProduct[] products) {
        return new InstallerImpl(arch, products, installOptionProvider, installedProductData, installedProductDataFactory,
                                 productContainer, io, logger, productInstallers);
    }

    public Installer createUnInstaller(String arch, InstallableProduct[] products) {
        final Installer unInstaller = createInstaller(arch, products);
        // Called after construction, so the installer's default options are replaced before it is
        // returned.
        unInstaller.setUninstallOptions();
        return unInstaller;
    }
}
