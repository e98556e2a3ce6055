/* Replacement for the outside instutil library (not available): its release resources. */
package com.mathworks.instutil;

import java.util.ResourceBundle;

/**
 * Each constant maps to one key in the RES_instutil bundle.
 */
public enum InstutilResourceKeys {
    RELEASE("release"),
    PASSCODE("passcode");

    private static final ResourceBundle BUNDLE = ResourceLocaleFactory.createResourceLocale(new PlatformImpl()).getBundle("com.mathworks.instutil.resources.RES_instutil");

    private final String resourceKey;

    InstutilResourceKeys(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getString() {
        return BUNDLE.getString(resourceKey);
    }
}
