/* Replacement for the outside instutil library (not available): the identity read from this machine. */
package com.mathworks.instutil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.net.SocketException;
import java.util.Collections;

/**
 * Reads the user, host name and addresses of this machine; a value that cannot be read is empty.
 */
public final class MachineInfo implements Machine {
    /**
     * @param root the installation root the machine information is asked for; this machine's
     *             identity does not depend on it
     */
    public MachineInfo(String root) {
    }

    public String getUName() {
        return System.getProperty("user.name", "");
    }

    public String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    /**
     * @return the hardware address of the first network interface that has one, as hex digits
     */
    public String getEthernetAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    final StringBuilder hex = new StringBuilder();
                    for (byte b : address) {
                        hex.append(String.format("%02x", b));
                    }
                    return hex.toString();
                }
            }
        } catch (SocketException e) {
            // no readable interface
        }
        return "";
    }

    public String getIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
    }
}
