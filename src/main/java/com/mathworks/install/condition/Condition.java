package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

/**
 * A condition that holds or not for an arch and the products being installed.
 */
public interface Condition {
    /**
     * An implementation may ignore either argument, as ArchConditions ignores the products.
     */
    boolean isSatisfied(String arch, Collection<? extends Product> productCollection);
}
