/* Replacement for the outside instutil library (not available): the platform the installer runs on. */
package com.mathworks.instutil;

/**
 * The operating system and architecture the installer runs on.
 */
public interface Platform {
    /**
     * @return the architecture string, for example "win64", "maci64" or "glnxa64"
     */
    String getArchString();

    boolean isWindows();

    boolean isMac();

    /**
     * @return the longest value the system path may hold
     */
    int getMaxPathLength();
}
