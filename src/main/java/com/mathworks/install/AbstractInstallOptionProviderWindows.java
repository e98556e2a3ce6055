/*
 * Makes install-time symbolic link options start unselected; subclasses still supply the binary
 * extension.
 */
package com.mathworks.install;

/**
 * Windows Install Options Provider
 */
abstract class AbstractInstallOptionProviderWindows extends AbstractInstallOptionProvider {
    @Override
    boolean getSymLinkDefault() {
        return false;
    }
}
