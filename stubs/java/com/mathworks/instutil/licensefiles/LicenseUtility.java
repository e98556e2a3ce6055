/* Replacement for the outside instutil library (not available): installs a licence file. */
package com.mathworks.instutil.licensefiles;

import java.io.File;
import java.io.IOException;

/**
 * Writes the licence text into the licence folder through the writer's IO: as a server's file, a
 * network client's file, or both, as the writer answers. Failures go to the writer.
 */
public final class LicenseUtility {
    private static final int LICENSE_FILE_MODE = 0644;

    private final LicenseFileWriter writer;
    private final String licenseText;

    public LicenseUtility(LicenseFileWriter writer, String licenseText) {
        this.writer = writer;
        this.licenseText = licenseText;
    }

    public void installLicense(LicenseFileParser licenseFileParser) {
        final LicenseLocationFactory locations = writer.getLicenseLocationFactory();
        final File folder = locations.getLicenseFolder(writer.getRootDir());
        try {
            if (writer.isNetworkServer(licenseFileParser)) {
                write(new File(folder, locations.getServerLicenseFileName()));
            }
            if (writer.isNetworkClient(licenseFileParser)) {
                write(new File(folder, locations.getClientLicenseFileName()));
            }
        } catch (IOException | InterruptedException e) {
            writer.exception(e, false);
        }
    }

    private void write(File licenseFile) throws IOException, InterruptedException {
        writer.getIO().writeStringToFile(licenseText, licenseFile, System.currentTimeMillis(), LICENSE_FILE_MODE);
    }
}
