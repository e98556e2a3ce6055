/*
 * Holds a product's name, number, version, controlling flag and architecture in final fields. It
 * does not override equals or hashCode, so two instances are equal only when they are the same
 * object.
 */
package com.mathworks.install;

final class ProductImpl implements Product {
    private final String name;
    private final int number;
    private final String version;
    private final boolean controllingProduct;
    private final String arch;

    ProductImpl(String name, int number, String version, boolean controllingProduct, String arch) {
        this.name = name;
        this.number = number;
        this.version = version;
        this.controllingProduct = controllingProduct;
        this.arch = arch;
    }

    public String getName() {
        return this.name;
    }

    public int getProductNumber() {
        return this.number;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean isControlling() {
        return this.controllingProduct;
    }

    /**
     * Joins the two parts with a single space, so "X" and "1.0" give "X 1.0"; number and
     * architecture are left out.
     */
    public String getNameAndVersion() {
        return this.name + ' ' + this.version;
    }

    public String getArchitecture() {
        return this.arch;
    }
}
