package com.mathworks.install;

/**
 * Exposes a validated string value, plus activation and per-product install checks.
 */
public interface ValidatedFik {
    String get();

    Integer[] getUpdatableProducts();

    boolean canActivate();

    boolean canInstall(Product product);
}
