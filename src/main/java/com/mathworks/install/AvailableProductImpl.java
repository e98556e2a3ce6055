/*
 * Wraps product data, passing every descriptive getter through to it, and adds selection and
 * overwrite flags. Together these flags decide whether the product can be installed.
 */
package com.mathworks.install;

final class AvailableProductImpl implements AvailableProduct {
    private final Product data;

    private boolean isSelected = true;
    private boolean canOverwrite = true;

    AvailableProductImpl(final Product data) {
        this.data = data;
        // Product number 0 starts unselected, while every other product starts selected. Both
        // flags can change through setters, and canInstall() requires both to be true.
        if (this.data.getProductNumber() == 0) {
            isSelected = false;
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(final boolean selected) {
        isSelected = selected;
    }

    public int getProductNumber() {
        return data.getProductNumber();
    }

    public void setOverwrite(final boolean overwrite) {
        canOverwrite = overwrite;
    }

    public boolean canInstall() {
        return isSelected() && canOverwrite;
    }

    public String getVersion() {
        return data.getVersion();
    }

    public boolean isControlling() {
        return data.isControlling();
    }

    public String getArchitecture() {
        return data.getArchitecture();
    }

    public String getName() {
        return data.getName();
    }

    public String getNameAndVersion() {
        return data.getNameAndVersion();
    }
}
