/* Replacement for the outside instutil library (not available): the installer's log, in a file. */
package com.mathworks.instutil.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Appends each message, with its time, to install.log in the temporary folder; a message that
 * cannot be written is lost.
 */
public final class AppLoggerImpl implements AppLogger {
    private final File logFile = new File(System.getProperty("java.io.tmpdir"), "install.log");

    public void logMsg(String message) {
        write(message);
    }

    public void debugMsg(String message) {
        write("DEBUG " + message);
    }

    public String getPath() {
        return logFile.getAbsolutePath();
    }

    private synchronized void write(String message) {
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(new Date() + " " + message + System.lineSeparator());
        } catch (IOException e) {
            // the log is best effort
        }
    }
}
