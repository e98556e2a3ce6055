/* Replacement for the outside instutil library (not available): the names of licence files. */
package com.mathworks.instutil.licensefiles;

import java.io.File;

/**
 * Names the licence folder of an installation and the files in it.
 */
public interface LicenseLocationFactory {
    File getLicenseFolder(String rootDir);

    String getServerLicenseFileName();

    String getClientLicenseFileName();
}
