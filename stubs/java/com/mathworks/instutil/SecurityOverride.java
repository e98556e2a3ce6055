/* Replacement for the outside instutil library (not available): how FileIO may pass the system's file protection. */
package com.mathworks.instutil;

/**
 * Given to {@link FileIO}; no stand-in operation needs to pass the system's file protection.
 */
public interface SecurityOverride {
}
