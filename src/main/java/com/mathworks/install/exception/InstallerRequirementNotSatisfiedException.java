package com.mathworks.install.exception;

/**
 * Thrown when the machine does not meet a requirement of the installer or uninstaller.
 */
public final class InstallerRequirementNotSatisfiedException extends Exception {
    /**
     * A checked exception, so callers must handle or declare an unmet requirement.
     */
    public InstallerRequirementNotSatisfiedException(String message) {
        super(message);
    }
}
