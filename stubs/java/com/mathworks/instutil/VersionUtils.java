/* Replacement for the outside instutil library (not available): comparison of dotted version numbers. */
package com.mathworks.instutil;

/**
 * Compares dotted version numbers such as "1.10.2" part by part; a missing part counts as 0.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    /**
     * @return -1 when a is older than b, 0 when they are equal, 1 when a is newer
     */
    public static int compareVersionNumbers(String a, String b) {
        final String[] aParts = a.trim().split("\\.");
        final String[] bParts = b.trim().split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            final int result = Long.compare(getPart(aParts, i), getPart(bParts, i));
            if (result != 0) {
                return result < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long getPart(String[] parts, int index) {
        if (index >= parts.length || parts[index].isEmpty()) {
            return 0;
        }
        return Long.parseLong(parts[index]);
    }
}
