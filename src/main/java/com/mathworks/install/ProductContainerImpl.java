/*
 * Keeps one installable entry per Product and tracks whether both its common and its
 * architecture-specific component sets have been added. createProduct returns one shared Product
 * per name, number, version and arch string. ProductImpl does not override equals or hashCode, so
 * the HashMap lookups in add, merge and the getters match by identity and depend on that sharing.
 * The two array getters return only entries in READY_TO_INSTALL, while the single lookups return
 * entries in any state. Every public method is synchronized on the instance, so both maps are
 * guarded by its lock.
 */
package com.mathworks.install;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

final class ProductContainerImpl implements ProductContainer {
    /**
     * The key joins the fields with spaces, so createProduct("X", 5, "1.0", true, "win64")
     * followed by createProduct("X", 5, "1.0", false, "win64") returns the first instance, which
     * is still controlling.
     */
    private final Map<String, Product> productFlyweightMap = new HashMap<>();
    /**
     * Holds entries in every state, not only those ready to install, and is keyed by Product
     * identity.
     */
    private Map<Product, InstallableProductImpl> productToInstallableProductMap = new HashMap<>();

    public synchronized InstallableProduct[] getInstallableProducts() {
        // The result follows HashMap iteration order, not the order in which products were added.
        Collection<InstallableProduct> filteredProds = filter(this.productToInstallableProductMap.values());
        return filteredProds.toArray(new InstallableProduct[filteredProds.size()]);
    }

    public synchronized InstallableProduct[] getInstallableProducts(String arch) {
        Collection<InstallableProductImpl> relevantProds = new LinkedHashSet<>();
        for (InstallableProductImpl prod : this.productToInstallableProductMap.values()) {
            // The architecture match ignores case, unlike the case-sensitive substring tests in
            // configureState.
            if (prod.getProductData().getArchitecture().equalsIgnoreCase(arch)) {
                relevantProds.add(prod);
            }
        }

        Collection<InstallableProduct> filteredProds = filter(relevantProds);
        return filteredProds.toArray(new InstallableProduct[filteredProds.size()]);
    }

    /**
     * Entries in NOTHING, COMMON_ONLY or ARCH_ONLY are dropped, so a product given only one half
     * of its parts stays invisible to these getters.
     */
    private static Collection<InstallableProduct> filter(Collection<InstallableProductImpl> content) {
        Collection<InstallableProduct> filtered = new ArrayList<>();
        for (InstallableProductImpl tempProd : content) {
            if (tempProd.getState() == ProductState.READY_TO_INSTALL) {
                filtered.add(tempProd);
            }
        }

        return filtered;
    }

    /**
     * The first call for a product creates its entry, and later calls append components to it; the
     * state then advances, e.g. add(p, c1, "win64", "common") gives COMMON_ONLY and a later add(p,
     * c2, "win64", "win64") gives READY_TO_INSTALL.
     */
    public synchronized void add(Product prodData, ComponentData[] componentsNeededToBeInstalled, String arch, String commonArch) {
        InstallableProductImpl prod = this.productToInstallableProductMap.get(prodData);
        if (prod == null) {
            prod = new InstallableProductImpl(prodData, componentsNeededToBeInstalled);
            this.productToInstallableProductMap.put(prodData, prod);
        } else {
            prod.addComponents(componentsNeededToBeInstalled);
        }

        configureState(prod, arch, commonArch);
    }

    // A product becomes ready to install once both its common and its arch-specific parts were added.
    private static void configureState(InstallableProductImpl prod, String arch, String commonArch) {
        // From NOTHING, a commonArch that contains neither "common" nor arch leaves the state
        // unchanged. Once a product is READY_TO_INSTALL, no later add changes it.
        if (prod.getState() == ProductState.NOTHING) {
            // The common test comes first, so from NOTHING a commonArch containing both "common"
            // and arch moves to COMMON_ONLY, not straight to READY_TO_INSTALL.
            if (isCommon(commonArch)) {
                prod.setState(ProductState.COMMON_ONLY);
            } else if (isArch(arch, commonArch)) {
                prod.setState(ProductState.ARCH_ONLY);
            }
        } else if (prod.getState() == ProductState.ARCH_ONLY && isCommon(commonArch)) {
            prod.setState(ProductState.READY_TO_INSTALL);
        } else if (prod.getState() == ProductState.COMMON_ONLY && isArch(arch, commonArch)) {
            prod.setState(ProductState.READY_TO_INSTALL);
        }

    }

    private static boolean isArch(String arch, String commonArch) {
        // This is a substring test, so with arch "foo" a commonArch of "foo64" counts as that
        // arch.
        return commonArch.contains(arch);
    }

    private static boolean isCommon(String commonArch) {
        // String.contains is case-sensitive, so "Common" does not count as common.
        return isArch("common", commonArch);
    }

    /**
     * Only an entry already created by add is updated; a key never added is ignored without error.
     * Components are appended, the other fields are replaced, and the ready state is left as it
     * is.
     */
    public synchronized void merge(Product key, String licenseName, ComponentData[] components, Product[] requiredProdArr, String[] platformRequirements, String[] installerTypes, String releaseFamily) {
        InstallableProductImpl existingProduct = this.productToInstallableProductMap.get(key);
        if (existingProduct != null) {
            existingProduct.setLicenseName(licenseName);
            existingProduct.addComponents(components);
            existingProduct.setRequiredProds(requiredProdArr);
            existingProduct.setPlatforms(platformRequirements);
            existingProduct.setReleaseFamily(releaseFamily);
            existingProduct.setInstallerTypeUsage(installerTypes);
        }

    }

    public synchronized Product createProduct(String name, int productNumber, String version, boolean controllablePropertyPresent, String arch) {
        String productKey = name + " " + productNumber + " " + version + " " + arch;
        Product uniqueProduct = this.productFlyweightMap.get(productKey);
        if (uniqueProduct == null) {
            uniqueProduct = new ProductImpl(name, productNumber, version, controllablePropertyPresent, arch);
            this.productFlyweightMap.put(productKey, uniqueProduct);
        }

        return uniqueProduct;
    }

    public synchronized InstallableProduct getInstallableProduct(Product productData) {
        return this.productToInstallableProductMap.get(productData);
    }

    /**
     * A linear scan that ignores case, architecture and readiness. When several architectures
     * share a name and version, it returns whichever one HashMap iteration reaches first, and null
     * when none match.
     */
    public synchronized InstallableProduct getInstallableProductByNameAndVersion(String nameAndVersion) {
        for (Product product : this.productToInstallableProductMap.keySet()) {
            if (product.getNameAndVersion().equalsIgnoreCase(nameAndVersion)) {
                return this.productToInstallableProductMap.get(product);
            }
        }

        return null;
    }

    /**
     * Both the name-and-version and the arch comparison ignore case; the entry may not be ready to
     * install, and null is returned when nothing matches.
     */
    public synchronized InstallableProduct getInstallableProduct(String nameAndVersion, String arch) {
        for (Product product : this.productToInstallableProductMap.keySet()) {
            if (product.getNameAndVersion().equalsIgnoreCase(nameAndVersion) && product.getArchitecture().equalsIgnoreCase(arch)) {
                return this.productToInstallableProductMap.get(product);
            }
        }

        return null;
    }
}
