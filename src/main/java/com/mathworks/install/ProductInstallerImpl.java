/*
 * Installs and uninstalls products by resolving each one to its required components and passing
 * those to ComponentInstaller, and estimates progress units and net bytes ahead of a run.
 * Components are matched by name and reduced to their newest version with isOlderThan, so a name
 * required by several chosen products is installed once, by the first product that needs it.
 * Uninstall removes only components that no other ready product still requires on a matching
 * platform. The estimators reuse this logic: they gather the chosen products' components, drop
 * those shared with products that stay, and compare the rest with the newest installed version of
 * each name. The injected logging observer is appended to every observer list the callers pass in.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class ProductInstallerImpl implements ProductInstaller {
    private final ProductContainer theProductContainer;
    private final ComponentContainer componentContainer;
    private final ComponentInstaller componentInstaller;
    /**
     * Records which product files went into which install directory. It is updated after each
     * product is installed or removed, and queried for non-shared files and file counts.
     */
    private final InstalledProductData fileList;
    private final InstallStatusObserver installStatusObserver;
    /**
     * Converts a file count into progress units, e.g. 40 files with a factor of 10 give 400 units.
     */
    private final long statusFactor;

    @Inject
    ProductInstallerImpl(ProductContainer productContainer, ComponentContainer componentContainer, ComponentInstaller componentInstaller, InstalledProductData installedProductList, @Named("loggingStatusObserver") InstallStatusObserver statusObserver, @Named("uninstallStatusFactor") Long factor) {
        this.theProductContainer = productContainer;
        this.componentContainer = componentContainer;
        this.componentInstaller = componentInstaller;
        this.fileList = installedProductList;
        this.installStatusObserver = statusObserver;
        this.statusFactor = factor;
    }

    public void installProducts(String arch, File installDir, InstallableProduct[] chosenProducts, InstallOption[] installOptions, InstallFlowControlHandler flowControlHandler, ComponentContainer installedComponentContainer, InstallStatusObserver... observers) throws IOException, InterruptedException {
        InstallStatusObserver[] allObservers = this.combineObservers(this.installStatusObserver, observers);
        // Both maps are built once for the whole batch, and each product then consumes entries
        // from the to-be-installed map, so the order of chosenProducts decides which product
        // installs a shared component.
        Map<String, InstallableComponent> latestInstalledComps = getLatestVersionOfInstalledComponentsByName(installedComponentContainer);
        // Products are looked up in the injected container by name, version and arch; each chosen
        // product must be present there under that arch, or getComponentsOfProducts dereferences
        // null.
        Map<String, ComponentData> latestToBeInstalledComps = getLatestVersionOfComponentsByName(getComponentsOfProducts(createProductNameSet(chosenProducts), arch, this.theProductContainer));
        for (InstallableProduct product : chosenProducts) {
            this.installProduct(arch, installDir, flowControlHandler, allObservers, latestInstalledComps, latestToBeInstalledComps, product);
            // The file data is recorded only after this product's components are installed, so an
            // exception stops the loop and leaves only earlier products recorded.
            this.fileList.installProductFileData(product.getProductData().getNameAndVersion(), installDir.getAbsolutePath());
        }

    }

    private void installProduct(String arch, File installDir, InstallFlowControlHandler flowControlHandler, InstallStatusObserver[] observers, Map<String, InstallableComponent> latestInstalledComps, Map<String, ComponentData> latestToBeInstalledComps, InstallableProduct product) throws InterruptedException, IOException {
        // Observers learn about the product before any of its components are touched; the returned
        // Product is not needed here.
        updateObserversAndGetProductData(product, observers);
        InstallableComponent[] installableComponents = this.getComponentsToInstallForProduct(arch, installDir, flowControlHandler, observers, latestInstalledComps, latestToBeInstalledComps, product);
        this.componentInstaller.installComponents(installDir, installableComponents, flowControlHandler, observers);
    }

    /**
     * For each required name, takes the newest pending version. If no copy is installed, that
     * version is installed. If the installed copy is older, it is uninstalled right here and the
     * new one queued; e.g. installed foo 1 with pending foo 2 gives an uninstall of 1 and an
     * install of 2. If the installed copy is the same or newer, e.g. foo 3, nothing is queued.
     */
    private InstallableComponent[] getComponentsToInstallForProduct(String arch, File installDir, InstallFlowControlHandler flowControlHandler, InstallStatusObserver[] observers, Map<String, InstallableComponent> latestInstalledComps, Map<String, ComponentData> latestToBeInstalledComps, InstallableProduct product) throws InterruptedException, IOException {
        Collection<InstallableComponent> componentsToInstall = new ArrayList<>();
        for (ComponentData required : product.getRequiredComponents(arch)) {
            String nameNeeded = required.getName();
            if (latestToBeInstalledComps.containsKey(nameNeeded)) {
                // The entry is removed even when no installable component exists for it, so later
                // products in the same batch skip that name as well.
                ComponentData latestToBeInstalledComp = latestToBeInstalledComps.remove(nameNeeded);
                InstallableComponent comp = this.componentContainer.getInstallableComponent(latestToBeInstalledComp);
                if (comp != null) {
                    if (latestInstalledComps.containsKey(nameNeeded)) {
                        InstallableComponent installed = latestInstalledComps.get(nameNeeded);
                        if (installed.getComponentData().isOlderThan(latestToBeInstalledComp)) {
                            // The old version is removed during selection, before
                            // installComponents runs for this product.
                            this.componentInstaller.uninstallComponents(installDir, new InstallableComponent[]{installed}, flowControlHandler, observers);
                            componentsToInstall.add(comp);
                        }
                    } else {
                        componentsToInstall.add(comp);
                    }
                }
            }
        }

        return componentsToInstall.toArray(new InstallableComponent[componentsToInstall.size()]);
    }

    /**
     * A name's entry is replaced only when the stored version isOlderThan the candidate, so ties
     * keep the first seen; e.g. foo v1, v3, v2 leave v3. LinkedHashMap keeps names in order of
     * first appearance.
     */
    private static Map<String, ComponentData> getLatestVersionOfComponentsByName(Collection<ComponentData> allComponents) {
        Map<String, ComponentData> componentDataMap = new LinkedHashMap<>();
        for (ComponentData componentData : allComponents) {
            String name = componentData.getName();
            if (!componentDataMap.containsKey(name) || componentDataMap.get(name).isOlderThan(componentData)) {
                componentDataMap.put(name, componentData);
            }
        }

        return componentDataMap;
    }

    /**
     * The same newest-per-name reduction as above, applied to the installed components.
     */
    private static Map<String, InstallableComponent> getLatestVersionOfInstalledComponentsByName(ComponentContainer installedComponentContainer) {
        Map<String, InstallableComponent> comps = new LinkedHashMap<>();
        for (InstallableComponent comp : installedComponentContainer.getInstalledComponents()) {
            ComponentData compData = comp.getComponentData();
            String compName = compData.getName();
            if (!comps.containsKey(compName) || comps.get(compName).getComponentData().isOlderThan(compData)) {
                comps.put(comp.getComponentData().getName(), comp);
            }
        }

        return comps;
    }

    /**
     * Components this product set needs are read from the injected container, while components of
     * existingProducts come from the productContainer argument. Each newest pending component adds
     * its uncompressed bytes when no copy is left over, adds those bytes plus old non-shared files
     * times statusFactor when the leftover copy is older, and adds nothing otherwise; e.g. 500
     * bytes with 3 old files and a factor of 10 give 530.
     */
    public long getInstallUnits(String arch, File installDir, InstallableProduct[] chosenProducts, InstallableProduct[] existingProducts, InstallOption[] installOptions, ProductContainer productContainer, ComponentContainer installedComponentContainer) {
        Collection<ComponentData> installedComps = new LinkedHashSet<>();
        for (InstallableComponent installedComponent : getLatestVersionOfInstalledComponentsByName(installedComponentContainer).values()) {
            installedComps.add(installedComponent.getComponentData());
        }

        Map<String, ComponentData> latestToBeInstalledComps = getLatestVersionOfComponentsByName(getComponentsOfProducts(createProductNameSet(chosenProducts), arch, this.theProductContainer));
        Collection<ComponentData> componentDataToUninstall = getComponentsOfProducts(createProductNameSet(existingProducts), arch, productContainer);
        removeComponentsAlsoInProductsNotBeingUninstalled(arch, createProductNameSet(existingProducts), componentDataToUninstall, productContainer);
        // The installed set is already newest-per-name, so each name appears here at most once.
        Map<String, ComponentData> leftOverComps = new LinkedHashMap<>();
        for (ComponentData allInstalledComp : installedComps) {
            if (!componentDataToUninstall.contains(allInstalledComp)) {
                leftOverComps.put(allInstalledComp.getName(), allInstalledComp);
            }
        }

        long totalExpected = 0L;
        for (ComponentData latestToBeInstalledComp : latestToBeInstalledComps.values()) {
            InstallableComponent installableComponent = this.componentContainer.getInstallableComponent(latestToBeInstalledComp);
            if (installableComponent != null) {
                String name = latestToBeInstalledComp.getName();
                if (leftOverComps.containsKey(name)) {
                    ComponentData preInstall = leftOverComps.get(name);
                    if (preInstall.isOlderThan(latestToBeInstalledComp)) {
                        String[] nonSharedFiles = this.fileList.getNonSharedFiles(preInstall.getFileName(), installDir.getAbsolutePath());
                        totalExpected += installableComponent.getUncompressedBytes() + nonSharedFiles.length * this.statusFactor;
                    }
                } else {
                    totalExpected += installableComponent.getUncompressedBytes();
                }
            }
        }

        return totalExpected;
    }

    /**
     * Caller observers come first and the logging observer last, so with no varargs the array
     * holds only the logging observer.
     */
    private static InstallStatusObserver[] combineObservers(InstallStatusObserver installStatusObserver, InstallStatusObserver... observers) {
        Collection<InstallStatusObserver> allObservers = new ArrayList<>(Arrays.asList(observers));
        allObservers.add(installStatusObserver);
        return allObservers.toArray(new InstallStatusObserver[allObservers.size()]);
    }

    private static Product updateObserversAndGetProductData(InstallableProduct product, InstallStatusObserver... statusObservers) {
        Product prodData = product.getProductData();
        String nameAndVersion = prodData.getNameAndVersion();
        for (InstallStatusObserver installStatusObserver : statusObservers) {
            installStatusObserver.addProduct(nameAndVersion);
        }

        return prodData;
    }

    private static Product updateObserversAndRemoveProductData(InstallableProduct product, InstallStatusObserver... statusObservers) {
        Product prodData = product.getProductData();
        String nameAndVersion = prodData.getNameAndVersion();
        for (InstallStatusObserver installStatusObserver : statusObservers) {
            installStatusObserver.removeProduct(nameAndVersion);
        }

        return prodData;
    }

    public void uninstallProducts(String arch, File installDir, InstallableProduct[] chosenProductsForUninstall, InstallOption[] installOptions, InstallFlowControlHandler flowControlHandler, ProductContainer productContainer, ComponentContainer installedComponentContainer, InstallStatusObserver... observers) throws IOException, InterruptedException {
        InstallStatusObserver[] allObservers = this.combineObservers(this.installStatusObserver, observers);
        Map<String, InstallableComponent> latestInstalledComps = getLatestVersionOfInstalledComponentsByName(installedComponentContainer);
        // Starts with every ready product, including the chosen ones. A component shared only by
        // two chosen products survives the first product's pass, because the second still protects
        // it, and is removed on the second pass once the first has left this set.
        Set<InstallableProduct> otherProducts = new LinkedHashSet<>();
        otherProducts.addAll(Arrays.asList(productContainer.getInstallableProducts()));
        for (InstallableProduct chosenProductForUninstall : chosenProductsForUninstall) {
            String nameAndVersion = updateObserversAndRemoveProductData(chosenProductForUninstall, allObservers).getNameAndVersion();
            ComponentData[] nonSharedComps = getNonSharedComponents(nameAndVersion, arch, otherProducts, productContainer);
            Collection<InstallableComponent> componentsToUninstall = new ArrayList<>();
            for (ComponentData nonSharedComp : nonSharedComps) {
                String name = nonSharedComp.getName();
                if (latestInstalledComps.containsKey(name)) {
                    // Removing the entry means each component name is uninstalled at most once per
                    // call; names not installed are skipped.
                    componentsToUninstall.add(latestInstalledComps.remove(name));
                }
            }

            // Files are removed first, then the same components are dropped from the installed
            // container.
            this.componentInstaller.uninstallComponents(installDir, componentsToUninstall.toArray(new InstallableComponent[componentsToUninstall.size()]), flowControlHandler, allObservers);
            installedComponentContainer.uninstallComponents(componentsToUninstall.toArray(new InstallableComponent[componentsToUninstall.size()]));
            // This lookup ignores architecture, so when several architectures share the name and
            // version, whichever entry the container finds first is the one dropped from
            // otherProducts.
            InstallableProduct justUninstalledProduct = productContainer.getInstallableProductByNameAndVersion(nameAndVersion);
            if (justUninstalledProduct != null) {
                otherProducts.remove(justUninstalledProduct);
            }

            this.fileList.removeProduct(nameAndVersion, installDir.getAbsolutePath());
        }

    }

    /**
     * Counts the files of components that only the given products need and scales them; e.g. 120
     * files with a factor of 5 give 600.
     */
    public long getUninstallUnits(String arch, File installDir, InstallableProduct[] existingProducts, InstallOption[] installOptions, ProductContainer productContainer, ComponentContainer installedComponentContainer) {
        Set<String> productNames = createProductNameSet(existingProducts);
        Set<ComponentData> componentData = getComponentsOfProducts(productNames, arch, productContainer);
        removeComponentsAlsoInProductsNotBeingUninstalled(arch, productNames, componentData, productContainer);
        Set<String> componentNames = new LinkedHashSet<>();
        for (ComponentData data : componentData) {
            componentNames.add(data.getName());
        }

        long objectsToBeRemoved = this.fileList.getTotalFileCount(componentNames.toArray(new String[componentNames.size()]), arch);
        return objectsToBeRemoved * this.statusFactor;
    }

    /**
     * The result can be negative when the uninstall frees more than the install adds; e.g. 800
     * added and 1000 removed give -200.
     */
    public long getBytesRequired(String arch, File installDir, InstallableProduct[] chosenProducts, InstallableProduct[] chosenProductsForUninstall, ProductContainer productContainer, ComponentContainer installedComponentContainer) {
        long addedBytes = this.getBytesAddedDuringInstall(arch, chosenProducts, chosenProductsForUninstall, productContainer, installedComponentContainer);
        long removedBytes = getBytesRemovedDuringUninstall(arch, chosenProductsForUninstall, productContainer, installedComponentContainer);
        return addedBytes - removedBytes;
    }

    /**
     * Mirrors getInstallUnits, except that replacing an older version adds only the size
     * difference, which can be negative; e.g. a new 500 bytes over an old 700 bytes adds -200.
     */
    private long getBytesAddedDuringInstall(String arch, InstallableProduct[] chosenProducts, InstallableProduct[] chosenProductsForUninstall, ProductContainer productContainer, ComponentContainer installedComponentContainer) {
        Collection<ComponentData> installedComps = new LinkedHashSet<>();
        for (InstallableComponent installedComponent : getLatestVersionOfInstalledComponentsByName(installedComponentContainer).values()) {
            installedComps.add(installedComponent.getComponentData());
        }

        Map<String, ComponentData> latestToBeInstalledComps = getLatestVersionOfComponentsByName(getComponentsOfProducts(createProductNameSet(chosenProducts), arch, this.theProductContainer));
        Collection<ComponentData> componentDataToUninstall = getComponentsOfProducts(createProductNameSet(chosenProductsForUninstall), arch, productContainer);
        removeComponentsAlsoInProductsNotBeingUninstalled(arch, createProductNameSet(chosenProductsForUninstall), componentDataToUninstall, productContainer);
        Map<String, ComponentData> leftOverComps = new LinkedHashMap<>();
        for (ComponentData allInstalledComp : installedComps) {
            if (!componentDataToUninstall.contains(allInstalledComp)) {
                leftOverComps.put(allInstalledComp.getName(), allInstalledComp);
            }
        }

        long totalExpected = 0L;
        for (ComponentData latestToBeInstalledComp : latestToBeInstalledComps.values()) {
            InstallableComponent installableComponent = this.componentContainer.getInstallableComponent(latestToBeInstalledComp);
            if (installableComponent != null) {
                String name = latestToBeInstalledComp.getName();
                if (leftOverComps.containsKey(name)) {
                    ComponentData preInstall = leftOverComps.get(name);
                    if (preInstall.isOlderThan(latestToBeInstalledComp)) {
                        // preInstall came from the installed container's own list, so it is looked
                        // up there, and that lookup must return a component.
                        totalExpected += installableComponent.getUncompressedBytes() - installedComponentContainer.getInstallableComponent(preInstall).getUncompressedBytes();
                    }
                } else {
                    totalExpected += installableComponent.getUncompressedBytes();
                }
            }
        }

        return totalExpected;
    }

    /**
     * Sums the newest-per-name components that only the chosen products need, counting only those
     * the installed container actually holds.
     */
    private static long getBytesRemovedDuringUninstall(String arch, InstallableProduct[] chosenProducts, ProductContainer productContainer, ComponentContainer installedComponentContainer) {
        Set<String> productNames = createProductNameSet(chosenProducts);
        Set<ComponentData> components = getComponentsOfProducts(productNames, arch, productContainer);
        removeComponentsAlsoInProductsNotBeingUninstalled(arch, productNames, components, productContainer);
        long totalExpected = 0L;
        Collection<ComponentData> componentsToUninstall = getLatestVersionOfComponentsByName(components).values();
        for (ComponentData data : componentsToUninstall) {
            InstallableComponent component = installedComponentContainer.getInstallableComponent(data);
            if (component != null) {
                totalExpected += component.getUncompressedBytes();
            }
        }

        return totalExpected;
    }

    /**
     * Keyed by name and version, so the same product on two architectures collapses into one
     * entry, and the arch passed later decides which one is looked up.
     */
    private static Set<String> createProductNameSet(InstallableProduct[] chosenProducts) {
        Set<String> productNames = new LinkedHashSet<>();
        for (InstallableProduct chosenProduct : chosenProducts) {
            productNames.add(chosenProduct.getProductData().getNameAndVersion());
        }

        return productNames;
    }

    /**
     * A ready product counts as staying when its name and version are not in the set or its
     * architecture differs, so the same product on another architecture still protects its
     * components.
     */
    private static void removeComponentsAlsoInProductsNotBeingUninstalled(String arch, Collection<String> productNames, Collection<ComponentData> components, ProductContainer theProductContainer) {
        for (InstallableProduct otherProduct : theProductContainer.getInstallableProducts()) {
            Product otherProductData = otherProduct.getProductData();
            if (!productNames.contains(otherProductData.getNameAndVersion()) || !arch.equalsIgnoreCase(otherProductData.getArchitecture())) {
                removeSharedComponents(components, otherProduct, arch);
            }
        }

    }

    /**
     * Duplicate components across products collapse through ComponentData equality in the
     * LinkedHashSet; every name must resolve under arch, or the lookup result is null.
     */
    private static Set<ComponentData> getComponentsOfProducts(Collection<String> products, String arch, ProductContainer productContainer) {
        Set<ComponentData> componentDataToUninstall = new LinkedHashSet<>();
        for (String product : products) {
            componentDataToUninstall.addAll(Arrays.asList(productContainer.getInstallableProduct(product, arch).getRequiredComponents(arch)));
        }

        return componentDataToUninstall;
    }

    /**
     * Candidates are collected first and removed afterwards, because removing inside the loop
     * would break the iteration. A candidate is dropped only if it supports the other product's
     * architecture and that product requires a component of the same name.
     */
    private static void removeSharedComponents(Collection<ComponentData> componentDataToUninstall, InstallableProduct otherProduct, String arch) {
        Collection<ComponentData> toRemove = new ArrayList<>();
        for (ComponentData candidate : componentDataToUninstall) {
            if (candidate.hasPlatform(otherProduct.getProductData().getArchitecture()) && otherProductContainsComponent(otherProduct, candidate, arch)) {
                toRemove.add(candidate);
            }
        }

        componentDataToUninstall.removeAll(toRemove);
    }

    private static boolean otherProductContainsComponent(InstallableProduct otherProduct, ComponentData componentData, String arch) {
        for (ComponentData otherData : otherProduct.getRequiredComponents(arch)) {
            // Only names are compared, ignoring case and version, so any version the other product
            // requires protects the candidate.
            if (componentData.getName().equalsIgnoreCase(otherData.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts from the product's own components for arch and subtracts those shared with each
     * listed product; the product itself is skipped only when both name-and-version and
     * architecture match.
     */
    private static ComponentData[] getNonSharedComponents(String nameAndVersion, String arch, Collection<InstallableProduct> existingProducts, ProductContainer theProductContainer) {
        Set<ComponentData> nonSharedComps = new LinkedHashSet<>();
        nonSharedComps.addAll(Arrays.asList(theProductContainer.getInstallableProduct(nameAndVersion, arch).getRequiredComponents(arch)));
        for (InstallableProduct existingProduct : existingProducts) {
            if (!existingProduct.getProductData().getNameAndVersion().equalsIgnoreCase(nameAndVersion) || !existingProduct.getProductData().getArchitecture().equalsIgnoreCase(arch)) {
                removeSharedComponents(nonSharedComps, existingProduct, arch);
            }
        }

        return nonSharedComps.toArray(new ComponentData[nonSharedComps.size()]);
    }
}
