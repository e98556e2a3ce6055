/* Replacement for the outside instutil library (not available): the locale resources are read in. */
package com.mathworks.instutil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Chooses the locale of the installer's resource bundles.
 */
public final class ResourceLocaleFactory {
    private ResourceLocaleFactory() {
    }

    /**
     * @return bundles in the default locale, on every platform
     */
    public static ResourceLocale createResourceLocale(Platform platform) {
        final Locale locale = Locale.getDefault();
        return baseName -> ResourceBundle.getBundle(baseName, locale);
    }

    /**
     * Reads resource bundles in one locale.
     */
    public interface ResourceLocale {
        ResourceBundle getBundle(String baseName);
    }
}
