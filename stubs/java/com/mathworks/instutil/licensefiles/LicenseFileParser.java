/* Replacement for the outside instutil library (not available): a parsed licence file, handed to the writer. */
package com.mathworks.instutil.licensefiles;

/**
 * The licence being installed, as the writer is asked about it.
 */
public interface LicenseFileParser {
}
