/*
 * Compares installable products by passing their product data to one ProductComparator: lower
 * product number first, and for the same number the newer version first.
 */
package com.mathworks.install;

import java.util.Comparator;

/**
 * Orders installable products as {@link ProductComparator} orders their products.
 */
final class InstallableProductComparator implements Comparator<InstallableProduct> {
    private final ProductComparator productComparator = new ProductComparator();

    public int compare(InstallableProduct product1, InstallableProduct product2) {
        return productComparator.compare(product1.getProductData(), product2.getProductData());
    }
}
