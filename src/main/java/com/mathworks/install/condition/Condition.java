package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

/**
 * A condition that holds or not for a path and the products being installed.
 */
public interface Condition {
    boolean isSatisfied(String dependentRelativePath, Collection<? extends Product> productCollection);
}
