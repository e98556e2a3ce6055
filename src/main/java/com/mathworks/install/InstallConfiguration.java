/*
 * Describes the product-specific parts of installing and uninstalling: default folders, registry
 * lookups, commands for shortcuts, registration, symbolic links and pre- and post-install steps,
 * activation, license agreement and installer requirement checks. Most methods either answer a
 * question or build Command arrays from a supplied CommandFactory.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.exception.InstallerRequirementNotSatisfiedException;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.net.hyperlink.HyperlinkProvider;

import java.io.File;
import java.net.URL;
import java.util.Properties;

public interface InstallConfiguration {

    String[] getAdditionalBaseNames();

    /**
     * Varargs, so it can be called with no options.
     */
    InstallOption[] getUninstallOptions(InstallOption... installOptions);

    /**
     * DefaultDirectoryProviderWindows appends this name after a fixed top folder and the path
     * separator.
     */
    String getDefaultDirectoryName();

    Command[] createStartMenuShortcutCommands(String arch, CommandFactory commandFactory,
                                              InstallerRequirements installerRequirements);

    Command[] createDesktopShortcutCommands(String arch, CommandFactory commandFactory,
                                            InstallerRequirements installerRequirements);

    Command[] createRegisterApplicationCommands(String arch, Product[] installedProducts,
                                                CommandFactory commandFactory);

    Command[] createRegisterUninstallerCommands(String arch, Product[] installedProducts,
                                                CommandFactory commandFactory, InstallerRequirements installerRequirements);

    void activateInstallation(Properties props);

    String[] getSetupNotes(File destinationFolder, AvailableProduct[] products, InstallOption[] selectedOptions, HyperlinkProvider hyperlinkProvider, String locale);

    String getInstallationPath(String applicationLocation);

    Command[] getPreInstallCommands(String arch, Product[] products,
                                    CommandFactory commandFactory, ServiceFactory serviceFactory);

    Command[] getPostInstallCommands(String arch, Product[] installedProducts,
                                     CommandFactory commandFactory, ServiceFactory serviceFactory, IO ioUtil, Properties installSession);

    /**
     * @param platformName name of the platform to check
     * @return true if the platform is supported
     */
    boolean isSupported(String platformName);

    /**
     * DefaultDirectoryProviderNonWindows uses this string as its product directory for the given
     * platform.
     */
    String getDefaultInstallationDirectory(Platform platform);

    Command[] getPostUninstallCommands(final String arch, final Product[] installedProducts, final CommandFactory commandFactory, final IO ioUtil);

    String getUsageId();

    String getUsageString();

    /**
     * Overload taking component identifiers; the other form takes a Properties object, and
     * deactivateInstallation takes the same kind of identifiers.
     */
    void activateInstallation(String[] installedComponentIds);

    void deactivateInstallation(String[] installedComponentIds);

    boolean canActivate(String licensingProperties);

    boolean shouldAllowFolderChangeIfAlreadyInstalled(Platform platform);

    void registerApplication(Registry registry, String applicationLocation, AppLogger logger);

    void unRegisterApplication(Registry registry, String applicationLocation, AppLogger logger);

    /**
     * DefaultDirectoryProviderWindows turns the returned string directly into a File and uses it
     * only if that is an existing directory.
     */
    String getApplicationLocation(Registry registry);

    /**
     * DefaultDirectoryProviderWindows calls this first and reads getApplicationLocation only when
     * it returns true.
     */
    boolean isApplicationLocationStoredInRegistry(Registry registry);

    boolean canChooseTypicalOrCustom();

    boolean canChangeFolder(Platform platform, Registry registry, Installer installer);

    Command[] createSymbolicLinkCommands(Product[] products, String arch, InstallOption installOption, CommandFactory commandFactory);

    boolean alwaysUseDefaultInstallFolderModel();

    /**
     * Reports an unmet requirement by throwing InstallerRequirementNotSatisfiedException instead
     * of returning a flag.
     */
    void checkInstallerRequirements(InstallerRequirements installerRequirements) throws InstallerRequirementNotSatisfiedException;

    void checkUninstallerRequirements(InstallerRequirements installerRequirements) throws InstallerRequirementNotSatisfiedException;

    URL getLicenseAgreementURL();

    String getHyperlinkClientIdentifier();

    boolean requiresLicenseAgreement();
}
