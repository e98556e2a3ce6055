package com.mathworks.install;

/**
 * Implemented by the caller that hands commands to a command which may not be able to run them.
 */
public interface CommandErrorHandler {
    /**
     * @param message why the commands were not run
     */
    void handleError(String message);
}
