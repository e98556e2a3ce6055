/* Replacement for the outside instutil library (not available): the installer's log. */
package com.mathworks.instutil.logging;

/**
 * Writes messages to the installer's log file.
 */
public interface AppLogger {
    void logMsg(String message);

    void debugMsg(String message);

    /**
     * @return the path of the log file
     */
    String getPath();
}
