/* Replacement for the outside instutil library (not available): the platform read from this machine. */
package com.mathworks.instutil;

import java.util.Locale;

/**
 * Reads the platform from the os.name and os.arch system properties: win32 or win64 on Windows,
 * maci64 on a Mac, and glnxa64 for Linux on every processor.
 */
public final class PlatformImpl implements Platform {
    private static final int WINDOWS_MAX_PATH_LENGTH = 2047;
    private static final int MAX_PATH_LENGTH = 4096;

    private final String osName = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
    private final String osArch = System.getProperty("os.arch", "");

    public String getArchString() {
        if (isWindows()) {
            return osArch.contains("64") ? Arch.WIN64.getString() : Arch.WIN32.getString();
        }
        return isMac() ? "maci64" : "glnxa64";
    }

    public boolean isWindows() {
        return osName.startsWith("windows");
    }

    public boolean isMac() {
        return osName.startsWith("mac");
    }

    public int getMaxPathLength() {
        return isWindows() ? WINDOWS_MAX_PATH_LENGTH : MAX_PATH_LENGTH;
    }
}
