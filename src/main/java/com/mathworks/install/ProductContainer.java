/*
 * Declares a store of products: createProduct hands out Product keys, add and merge attach
 * components and metadata to them, and the getters find installable products by key, by name and
 * version, or by architecture.
 */
package com.mathworks.install;

interface ProductContainer {
    InstallableProduct[] getInstallableProducts();

    InstallableProduct[] getInstallableProducts(String arch);

    void add(Product product, ComponentData[] components, String arch, String commonArch);

    void merge(Product key, String licenseName, ComponentData[] components, Product[] requiredProducts, String[] platforms, String[] installerTypes, String releaseFamily);

    Product createProduct(String name, int productNumber, String version, boolean controlling, String arch);

    InstallableProduct getInstallableProduct(Product product);

    InstallableProduct getInstallableProductByNameAndVersion(String nameAndVersion);

    InstallableProduct getInstallableProduct(String nameAndVersion, String arch);
}
