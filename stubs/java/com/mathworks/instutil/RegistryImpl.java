/*
 * Stand-in for the Windows registry (the real one is not on this machine): keeps the keys in one
 * store in memory, shared by every instance and lost when the program ends. It starts with the
 * system path's value holding this machine's PATH.
 */
package com.mathworks.instutil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keys are matched ignoring case, as the Windows registry does.
 */
public final class RegistryImpl implements Registry {
    private static final Map<String, Map<String, String>> KEYS = new HashMap<>();

    static {
        new RegistryImpl().setRegKeyValue("HKEY_LOCAL_MACHINE", "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
            "Path", System.getenv("PATH"));
    }

    public String getRegKeyValue(String rootKey, String subKey, String valueName) {
        synchronized (KEYS) {
            final Map<String, String> values = KEYS.get(getKey(rootKey, subKey));
            return values == null ? null : values.get(valueName.toLowerCase(Locale.ENGLISH));
        }
    }

    public void setRegKeyValue(String rootKey, String subKey, String valueName, String value) {
        synchronized (KEYS) {
            final Map<String, String> values = KEYS.computeIfAbsent(getKey(rootKey, subKey), key -> new HashMap<>());
            if (value == null) {
                values.remove(valueName.toLowerCase(Locale.ENGLISH));
            } else {
                values.put(valueName.toLowerCase(Locale.ENGLISH), value);
            }
        }
    }

    public void deleteRegKeyIfValueMatches(String rootKey, String subKey, String valueName, String value) {
        synchronized (KEYS) {
            final String storedValue = getRegKeyValue(rootKey, subKey, valueName);
            if (storedValue != null && storedValue.equalsIgnoreCase(value)) {
                KEYS.remove(getKey(rootKey, subKey));
            }
        }
    }

    private static String getKey(String rootKey, String subKey) {
        return (rootKey + '\\' + subKey).toLowerCase(Locale.ENGLISH);
    }
}
