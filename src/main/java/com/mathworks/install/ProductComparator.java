package com.mathworks.install;

import com.mathworks.instutil.VersionUtils;

import java.util.Comparator;

/**
 * Orders products by product number; of the same product number, the newest version comes first.
 */
final class ProductComparator implements Comparator<Product> {
    public int compare(Product product1, Product product2) {
        // Integer.compare avoids the overflow a subtraction of product numbers could give.
        final int numberOrder = Integer.compare(product1.getProductNumber(), product2.getProductNumber());
        if (numberOrder != 0) {
            return numberOrder;
        }
        // Arguments are swapped so the newer version comes first; for example, 2.1 sorts before
        // 2.0.
        return VersionUtils.compareVersionNumbers(product2.getVersion(), product1.getVersion());
    }
}
