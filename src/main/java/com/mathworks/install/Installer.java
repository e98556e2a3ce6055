/*
 * Declares what an installer or uninstaller offers its callers: size and unit counts for a folder,
 * product and option selection, dependency and compatibility queries against a folder, and the
 * install and uninstall runs themselves. Each run takes a flow-control handler and any number of
 * status observers.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

public interface Installer {
    long getBytesRequired(File targetInstallationFolder);

    AvailableProduct[] getAvailableProducts();

    /**
     * The observers parameter is varargs, so zero or more observers may be given. IOException and
     * InterruptedException are checked, so every caller has to handle failed I/O and interruption
     * during a run.
     */
    void install(File targetInstallationFolder,
                 InstallFlowControlHandler flowControlHandler,
                 InstallStatusObserver... observers) throws IOException, InterruptedException;

    void uninstall(File unInstallationFolder,
                   InstallFlowControlHandler flowControlHandler,
                   InstallStatusObserver... observers) throws IOException, InterruptedException;

    Product[] getDependencies();

    Product[] getDependencySatisfiers(File installationFolder);

    Product[] getProductsThatDependOnProductsToBeUninstalled(File installationFolder);

    InstallOption[] getInstallOptionsForCurrentProductSelection(Product... selectedProducts);

    boolean isAnyControllingProductSelected();

    void setInstallOptions(InstallOption[] newInstallOptions);

    AvailableProduct[] getSelectedProductsAlreadyInstalled(File installationFolder);

    boolean folderContainsNewerVersion(AvailableProduct availableProduct, File installationFolder);

    AvailableProduct[] getIncompatibleProducts(File folder);

    long getUninstallTotalUnits(File installedFolder);

    long getInstallTotalUnits(File targetInstallationFolder);

    AvailableProduct[] getSelectedAvailableProducts();

    void addProduct(Product product);

    InstallOption getDefaultPreferencesOption();

    void setUninstallOptions(InstallOption... uninstallOptions);

    void checkIfOverwritePossible(File installationFolder) throws InvalidInstallationFolderException;

    boolean canActivate(InstallConfiguration configuration);
}
