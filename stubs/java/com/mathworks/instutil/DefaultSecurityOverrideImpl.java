/* Replacement for the outside instutil library (not available): the default security override. */
package com.mathworks.instutil;

/**
 * Passes nothing: file operations run with the running user's rights.
 */
public final class DefaultSecurityOverrideImpl implements SecurityOverride {
}
