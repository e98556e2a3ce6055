package com.mathworks.install;

/**
 * Thrown when a folder cannot be installed into or uninstalled from; the message says why.
 */
public final class InvalidInstallationFolderException extends Exception {
    public InvalidInstallationFolderException(String message) {
        super(message);
    }

    /**
     * Keeps the error that made the folder unusable as the cause.
     */
    public InvalidInstallationFolderException(String message, Throwable cause) {
        super(message, cause);
    }
}
