/* Replacement for the outside instutil library (not available): the names of licence files. */
package com.mathworks.instutil.licensefiles;

import java.io.File;

/**
 * Licences go into the "licenses" folder of the installation root: a server's into license.dat,
 * a network client's into network.lic.
 */
public final class LicenseLocationFactoryImpl implements LicenseLocationFactory {
    public File getLicenseFolder(String rootDir) {
        return new File(rootDir, "licenses");
    }

    public String getServerLicenseFileName() {
        return "license.dat";
    }

    public String getClientLicenseFileName() {
        return "network.lic";
    }
}
