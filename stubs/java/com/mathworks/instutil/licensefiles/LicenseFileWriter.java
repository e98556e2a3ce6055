/* Replacement for the outside instutil library (not available): where and how a licence file is written. */
package com.mathworks.instutil.licensefiles;

import com.mathworks.instutil.IO;

/**
 * Tells {@link LicenseUtility} where the licence goes, which kind it is, and where failures go.
 */
public interface LicenseFileWriter {
    /**
     * @return the installation root the licence folder lies under
     */
    String getRootDir();

    IO getIO();

    LicenseLocationFactory getLicenseLocationFactory();

    boolean isNetworkClient(LicenseFileParser licenseFileParser);

    boolean isNetworkServer(LicenseFileParser licenseFileParser);

    /**
     * Receives a failure to write the licence.
     *
     * @param fatal whether the failure should end the install
     */
    void exception(Throwable throwable, boolean fatal);
}
