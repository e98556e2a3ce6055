/*
 * Holds a key string with the set of product numbers it unlocks, and answers install, activation
 * and update questions from that set. The constructor filters the numbers once, and later calls
 * only read the set, so the answers are fixed after construction.
 */
package com.mathworks.install;

import java.util.Collection;
import java.util.HashSet;

final class ValidatedFikImpl implements ValidatedFik {
    private final String fik;
    private final Collection<Integer> productNumberCollection = new HashSet<>();

    private final boolean isDemo;
    private final boolean isNetwork;
    private static final Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];

    ValidatedFikImpl(final String fik, final boolean isDemo, final boolean isNetwork, final int[] productNumbers) {
        this.fik = fik;
        this.isDemo = isDemo;
        this.isNetwork = isNetwork;
        // Runs after isNetwork is assigned because the filter reads it.
        getProductNumbersOnFik(productNumbers);
    }

    @Override
    public String get() {
        return fik;
    }

    private void getProductNumbersOnFik(int[] productNumbers) {
        for (final int currProductNumber : productNumbers) {
            // With isNetwork false, {5, 0, -3} keeps only 5; with isNetwork true all three are
            // kept, and duplicates collapse in the set.
            if (currProductNumber > 0 || isNetwork) {
                productNumberCollection.add(currProductNumber);
            }
        }
    }

    @Override
    public Integer[] getUpdatableProducts() {
        if (isDemo) {
            return EMPTY_INTEGER_ARRAY;
        }
        return productNumberCollection.toArray(new Integer[productNumberCollection.size()]);
    }

    @Override
    public boolean canActivate() {
        return !isNetwork;
    }

    @Override
    public boolean canInstall(Product product) {
        return productNumberCollection.contains(product.getProductNumber());
    }
}
