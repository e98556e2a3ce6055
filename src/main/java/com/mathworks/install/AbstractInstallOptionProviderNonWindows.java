/*
 * Fixes the binary file association extension as ".mex"; subclasses choose the symbolic-link
 * default.
 */
package com.mathworks.install;

/**
 * Non-Windows Install Options Provider
 */
abstract class AbstractInstallOptionProviderNonWindows extends AbstractInstallOptionProvider {
    String getMexExtension() {
        return ".mex";
    }
}
