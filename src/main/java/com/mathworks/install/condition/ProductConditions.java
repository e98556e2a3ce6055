package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

/**
 * The ProductConditions. Contains an enum value for each product which can satisfy a condition based
 * on the presence of that product in the given product collection.
 */
public enum ProductConditions implements Condition {
    /**
     * Each value is the product number a Product must report for the condition to hold; values are
     * not sequential or sorted.
     */
    MATLAB(1),
    DATA_ACQUISITION_TOOLBOX(47),
    DISTRIBUTED_COMPUTING_TOOLBOX(80),
    DOT_NET_BUILDER(106),
    EXCEL_BUILDER(67),
    GAUGES_BLOCKSET(46),
    LICENSE_MANAGER(0),
    MATLAB_COMPILER(28),
    MATLAB_DISTRIBUTED_COMPUTING_ENGINE(94),
    SIMULINK_VERIFICATION_AND_VALIDATION(93),
    XPC_TARGET(56);

    private final int productNumber;

    ProductConditions(int productNumber) {
        this.productNumber = productNumber;
    }

    @Override
    public boolean isSatisfied(String arch, Collection<? extends Product> productCollection) {
        // The arch is ignored; an empty collection never satisfies the condition.
        for (Product product : productCollection) {
            if (product.getProductNumber() == productNumber) {
                return true;
            }
        }
        return false;
    }
}
