/* Replacement for the outside instutil library (not available): a failure to load or call native code. */
package com.mathworks.instutil;

/**
 * Thrown when a native library cannot be loaded or used.
 */
public final class JNIException extends Exception {
    public JNIException(Throwable cause) {
        super(cause);
    }
}
