/* Replacement for the outside instutil library (not available): a parsed licence file. */
package com.mathworks.instutil.licensefiles;

/**
 * The licence being installed; the stand-in writers decide from the install option alone.
 */
public final class LicenseFileParserImpl implements LicenseFileParser {
}
