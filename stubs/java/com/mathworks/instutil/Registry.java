/* Replacement for the outside instutil library (not available): access to the Windows registry. */
package com.mathworks.instutil;

/**
 * Values of the Windows registry, named by root key (such as "HKEY_LOCAL_MACHINE"), sub key and
 * value name.
 */
public interface Registry {
    /**
     * @return the value, or null when there is none
     */
    String getRegKeyValue(String rootKey, String subKey, String valueName);

    /**
     * Sets the value; a null value removes it.
     */
    void setRegKeyValue(String rootKey, String subKey, String valueName, String value);

    /**
     * Deletes the sub key with all its values, but only when its named value equals the given
     * value, ignoring case.
     */
    void deleteRegKeyIfValueMatches(String rootKey, String subKey, String valueName, String value);
}
