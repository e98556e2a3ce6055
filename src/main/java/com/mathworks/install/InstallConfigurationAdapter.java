/*
 * Provides a do-nothing InstallConfiguration that InstallModule uses when no configuration is
 * supplied. Every command factory method returns an empty command array, and the string queries
 * return an empty string or null. The activation, registration and requirement-check methods have
 * empty bodies, and the boolean queries answer false except for requiresLicenseAgreement.
 * getInstallationPath is the only method that hands back one of its own arguments, so the chosen
 * folder passes straight through.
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

public class InstallConfigurationAdapter implements InstallConfiguration
{
    /**
     * Zero-length arrays have no elements to change, so these shared instances are returned to
     * every caller instead of allocating a new array on each call.
     */
    private static final Command[] NO_COMMANDS = new Command[]{};
    private static final String[] NO_STRINGS = new String[]{};
    private static final String EMPTY_STRING = "";
    private static final InstallOption[] NO_INSTALL_OPTIONS = new InstallOption[]{};

    public String getDefaultDirectoryName()
    {
        return EMPTY_STRING;
    }

    public Command[] createStartMenuShortcutCommands(String arch, CommandFactory commandFactory, InstallerRequirements installerRequirements)
    {
        return NO_COMMANDS;
    }

    public Command[] createDesktopShortcutCommands(String arch, CommandFactory commandFactory, InstallerRequirements installerRequirements)
    {
        return NO_COMMANDS;
    }

    public Command[] createRegisterApplicationCommands(String arch, Product[] products, CommandFactory commandFactory)
    {
        return NO_COMMANDS;
    }

    public Command[] createRegisterUninstallerCommands(String arch, Product[] products, CommandFactory commandFactory,
                                                       InstallerRequirements installerRequirements)
    {
        return NO_COMMANDS;
    }

    public void activateInstallation(Properties matlabProduct)
    {
    }

    public String[] getSetupNotes(File licenseFile, AvailableProduct[] products, InstallOption[] installOptions,
                                  HyperlinkProvider hyperlinkProvider, String installationPath)
    {
        return NO_STRINGS;
    }

    /**
     * Returns the selected folder unchanged, so the installation path equals the user's selection,
     * including when that selection is null.
     */
    public String getInstallationPath(String selectedInstallDirectory)
    {
        return selectedInstallDirectory;
    }

    public Command[] getPreInstallCommands(String arch, Product[] installableProducts,
                                           CommandFactory commandFactory, ServiceFactory serviceFactory)
    {
        return NO_COMMANDS;
    }

    public Command[] getPostInstallCommands(String arch, Product[] installableProducts,
                                            CommandFactory commandFactory, ServiceFactory serviceFactory, IO io, Properties installerConfigProperties)
    {
        return NO_COMMANDS;
    }

    public String getDefaultInstallationDirectory(Platform platform)
    {
        return EMPTY_STRING;
    }

    public Command[] getPostUninstallCommands(String arch, Product[] installedProducts,
                                              CommandFactory commandFactory, IO io)
    {
        return NO_COMMANDS;
    }

    public void deactivateInstallation(String[] deactivateFiles)
    {
    }

    public String getUsageId()
    {
        return EMPTY_STRING;
    }

    public String getUsageString()
    {
        return EMPTY_STRING;
    }

    public void activateInstallation(String[] activateFiles)
    {
    }

    public boolean canActivate(String expProductName)
    {
        return false;
    }

    public String[] getAdditionalBaseNames()
    {
        return NO_STRINGS;
    }

    /**
     * Ignores the supplied options and always offers none for uninstall.
     */
    public InstallOption[] getUninstallOptions(InstallOption... options)
    {
        return NO_INSTALL_OPTIONS;
    }

    public boolean shouldAllowFolderChangeIfAlreadyInstalled(Platform platform)
    {
        return false;
    }

    public void registerApplication(Registry registry, String matlabRoot, AppLogger appLogger)
    {

    }

    public void unRegisterApplication(Registry registry, String matlabRoot, AppLogger appLogger)
    {

    }

    /**
     * Returns null rather than EMPTY_STRING, so callers must handle a missing location themselves.
     */
    public String getApplicationLocation(Registry registry)
    {
        return null;
    }

    public boolean isApplicationLocationStoredInRegistry(Registry registry)
    {
        return false;
    }

    public boolean canChooseTypicalOrCustom()
    {
        return false;
    }

    public boolean canChangeFolder(Platform platform, Registry registry, Installer installer)
    {
        return false;
    }

    public boolean isSupported(String expProdName)
    {
        return false;
    }

    public Command[] createSymbolicLinkCommands(Product[] installableProducts, String arch, InstallOption symbolicLink,
                                                CommandFactory commandFactory)
    {
        return NO_COMMANDS;
    }

    public boolean alwaysUseDefaultInstallFolderModel()
    {
        return false;
    }

    /**
     * Empty body: no exception is ever thrown, so every installer requirement is treated as met;
     * checkUninstallerRequirements below behaves the same way.
     */
    public void checkInstallerRequirements(InstallerRequirements installerRequirements) throws InstallerRequirementNotSatisfiedException
    {
    }

    public void checkUninstallerRequirements(InstallerRequirements installerRequirements) throws InstallerRequirementNotSatisfiedException
    {
    }

    public URL getLicenseAgreementURL()
    {
        return null;
    }

    public String getHyperlinkClientIdentifier()
    {
        return null;
    }

    /**
     * This is the only query in the class that answers true; every other boolean method returns
     * false.
     */
    public boolean requiresLicenseAgreement()
    {
        return true;
    }
}
