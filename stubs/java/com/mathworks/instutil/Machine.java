/* Replacement for the outside instutil library (not available): what identifies this machine. */
package com.mathworks.instutil;

/**
 * The user and network identity of the machine the installer runs on.
 */
public interface Machine {
    /**
     * @return the name of the user running the installer
     */
    String getUName();

    String getHostName();

    String getEthernetAddress();

    String getIpAddress();
}
