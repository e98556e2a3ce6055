/* Replacement for the outside instutil library (not available): the Windows architectures. */
package com.mathworks.instutil;

/**
 * Windows architectures by their architecture strings.
 */
public enum Arch {
    WIN32("win32"),
    WIN64("win64");

    private final String archString;

    Arch(String archString) {
        this.archString = archString;
    }

    public String getString() {
        return archString;
    }
}
