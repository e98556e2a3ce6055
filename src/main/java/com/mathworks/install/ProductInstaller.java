/*
 * Declares installing and uninstalling a set of products under an install directory for one
 * architecture while notifying status observers. It also declares estimating, before a run, the
 * progress units and the net disk bytes that run would need. The estimating methods take the
 * product and installed-component containers as arguments and throw no checked exceptions. The
 * install and uninstall calls can throw IOException or InterruptedException.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

interface ProductInstaller {
    void installProducts(String arch, File installDir, InstallableProduct[] chosenProducts, InstallOption[] installOptions, InstallFlowControlHandler flowControlHandler, ComponentContainer installedComponentContainer, InstallStatusObserver... observers) throws IOException, InterruptedException;

    long getInstallUnits(String arch, File installDir, InstallableProduct[] chosenProducts, InstallableProduct[] existingProducts, InstallOption[] installOptions, ProductContainer productContainer, ComponentContainer installedComponentContainer);

    void uninstallProducts(String arch, File installDir, InstallableProduct[] chosenProductsForUninstall, InstallOption[] installOptions, InstallFlowControlHandler flowControlHandler, ProductContainer productContainer, ComponentContainer installedComponentContainer, InstallStatusObserver... observers) throws IOException, InterruptedException;

    long getUninstallUnits(String arch, File installDir, InstallableProduct[] existingProducts, InstallOption[] installOptions, ProductContainer productContainer, ComponentContainer installedComponentContainer);

    long getBytesRequired(String arch, File installDir, InstallableProduct[] chosenProducts, InstallableProduct[] chosenProductsForUninstall, ProductContainer productContainer, ComponentContainer installedComponentContainer);
}
