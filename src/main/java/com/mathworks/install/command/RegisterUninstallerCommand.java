/*
 * Writes the Windows uninstall entry for the application under HKEY_LOCAL_MACHINE and removes it
 * again on undo. execute writes eight values into one subkey, named from appName and appRelease.
 * Each value goes through setUninstallKeyValue, which logs the full key path and value before
 * setting it. The uninstaller and icon paths are resolved under the root passed to execute. undo
 * asks the registry to delete that subkey only if its InstallLocation value matches the root's
 * absolute path, the same value setInstallLocation wrote.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

final class RegisterUninstallerCommand implements Command {

    /**
     * The trailing backslash lets getUninstallVersionSubKey append the entry name directly.
     */
    static final String UNINSTALL_VERSION_SUB_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
    static final String INSTALL_LOCATION_NAME = "InstallLocation";
    static final String DISPLAY_ICON_NAME = "DisplayIcon";
    static final String UNINSTALL_STRING_NAME = "UninstallString";
    static final String DISPLAY_NAME_NAME = "DisplayName";
    static final String DISPLAY_VERSION_NAME = "DisplayVersion";
    static final String URLINFO_ABOUT_NAME = "URLInfoAbout";
    static final String URLINFO_ABOUT_VALUE = "www.vendor.example";
    static final String PUBLISHER_NAME = "Publisher";
    static final String PUBLISHER_VALUE = "Example Vendor, Inc.";
    static final String HELP_LINK_NAME = "HelpLink";
    static final String HELP_LINK_VALUE = "www.vendor.example/support";

    private final String appRelease;
    private final String appName;
    private final String displayName;
    private final String pathToUninstallExe;
    private final String pathToIconFile;
    private final String appVersion;
    private final Registry registry;
    private final AppLogger appLogger;

    RegisterUninstallerCommand(final Registry registry, final String appName, final String appVersion,
                               final String appRelease, final String displayName, final String pathToUninstallExe,
                               final String pathToIconFile, final AppLogger appLogger) {
        this.appRelease = appRelease;
        this.appName = appName;
        this.displayName = displayName;
        this.pathToUninstallExe = pathToUninstallExe;
        this.pathToIconFile = pathToIconFile;
        this.appVersion = appVersion;
        this.registry = registry;
        this.appLogger = appLogger;
    }

    @Override
    public void execute(final String arch, final File matlabRoot, final InstallFlowControlHandler handler)
            throws IOException, InterruptedException {

        appLogger.logMsg("Registering Uninstaller");
        setDisplayName();
        setUninstallString(matlabRoot);
        setDisplayIcon(matlabRoot);
        // InstallLocation must hold exactly matlabRoot.getAbsolutePath(), because undo compares
        // against that string before it deletes the key.
        setInstallLocation(matlabRoot);
        setDisplayVersion();
        setURLInfoAbout();
        setPublisher();
        setHelpLink();
    }

    @Override
    public void undo(final String arch, final File matlabRoot, final InstallFlowControlHandler flowHandler)
            throws IOException, InterruptedException {
    	
    	appLogger.logMsg("Unregistering Uninstaller");
        appLogger.logMsg("removing registry key HKEY_LOCAL_MACHINE\\" + getUninstallVersionSubKey());

        // The match on InstallLocation ties the deletion to this root, so an entry with the same
        // name and release is only removed when it records this install location.
        registry.deleteRegKeyIfValueMatches("HKEY_LOCAL_MACHINE",
                getUninstallVersionSubKey(),
                INSTALL_LOCATION_NAME,
                matlabRoot.getAbsolutePath());
    }

    private String getUninstallVersionSubKey() {
        // The subkey is rebuilt on every call. For example, appName "Foo" and appRelease "R1" give
        // Software\Microsoft\Windows\CurrentVersion\Uninstall\Foo R1, with the char ' ' appended
        // as a space.
        return UNINSTALL_VERSION_SUB_KEY + appName + ' ' + appRelease;
    }

    private void setUninstallKeyValue(final String key, final String value) {
        // The log line comes before the write, so the attempted key and value are recorded even if
        // setRegKeyValue fails.
        appLogger.logMsg("setting registry key HKEY_LOCAL_MACHINE\\" + getUninstallVersionSubKey() + "\\" + key + " to " + value);
        registry.setRegKeyValue("HKEY_LOCAL_MACHINE", getUninstallVersionSubKey(), key, value);
    }

    private void setHelpLink() {
        setUninstallKeyValue(HELP_LINK_NAME, HELP_LINK_VALUE);
    }

    private void setPublisher() {
        setUninstallKeyValue(PUBLISHER_NAME, PUBLISHER_VALUE);
    }

    private void setURLInfoAbout() {
        setUninstallKeyValue(URLINFO_ABOUT_NAME, URLINFO_ABOUT_VALUE);
    }

    private void setDisplayVersion() {
        setUninstallKeyValue(DISPLAY_VERSION_NAME, appVersion);
    }

    private void setInstallLocation(final File matlabRoot) {
        setUninstallKeyValue(INSTALL_LOCATION_NAME, matlabRoot.getAbsolutePath());
    }

    private void setDisplayIcon(final File matlabRoot) {
        // pathToIconFile is taken relative to the install root, the same way the uninstaller path
        // is.
        setUninstallKeyValue(DISPLAY_ICON_NAME, getAbsoluteFile(matlabRoot, pathToIconFile).getAbsolutePath());
    }

    private void setUninstallString(final File matlabRoot) {
        final File absoluteFile = getAbsoluteFile(matlabRoot, pathToUninstallExe);
        // The uninstall command is the executable followed by the root, each quoted, so paths
        // containing spaces stay whole.
        setUninstallKeyValue(UNINSTALL_STRING_NAME, '"' + absoluteFile.getAbsolutePath() + "\" \"" + matlabRoot.getAbsolutePath() + '"');
    }

    private void setDisplayName() {
        setUninstallKeyValue(DISPLAY_NAME_NAME, displayName);
    }

    private static File getAbsoluteFile(File matlabRoot, String pathToUninstallExe) {
        // The relative path is joined under the root with new File(parent, child). This helper
        // serves both the uninstaller and the icon path, whatever the parameter name says.
        return new File(matlabRoot, pathToUninstallExe);
    }

}
