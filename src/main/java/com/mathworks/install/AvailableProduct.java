package com.mathworks.install;

/**
 * Defines methods required for a product to be chosen for installation
 */
public interface AvailableProduct extends Product {
    boolean isSelected();

    /**
     * Selection alone does not permit installing; see canInstall.
     */
    void setSelected(final boolean selected);

    void setOverwrite(final boolean overwrite);

    boolean canInstall();
}
