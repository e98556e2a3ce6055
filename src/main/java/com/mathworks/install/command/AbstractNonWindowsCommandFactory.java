package com.mathworks.install.command;

import com.google.inject.Inject;
import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;

import java.io.FilenameFilter;

/**
 * Base class for command factories that create commands to perform install-related
 * activities on non-Windows platforms.
 */
abstract class AbstractNonWindowsCommandFactory extends AbstractCommandFactory
{
    /**
     * Every CommandFactory method except createInstallLicenseManagerServiceCommand and
     * createSymbolicLinkCommand is final here, so subclasses supply only those two.
     */
    private final Machine machine;

    private final FilePermissions filePermissionsUtil;
    
    /**
     * The parent keeps its IO private, so this class holds the same object again for the license
     * command.
     */
    private final IO io;
    
    @Inject
    AbstractNonWindowsCommandFactory(FilePermissions filePermissionsUtil, Machine machine, IO io)
    {
        super(io);
        this.filePermissionsUtil = filePermissionsUtil;
        this.machine = machine;
        this.io = io;
    }

    /**
     * Create a command which will register dlls on Windows.  This is not
     * implemented for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createRegisterDllsCommand(String sourceDirectory, String... dllNames)
    {
        // Returns a command rather than null, so running it simply does nothing; each call builds
        // a new NoOpCommand and every argument is ignored.
        return createNoOpCommand();        
    }

    /**
     * Create a command which will register dlls on Windows.  This is not
     * implemented for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createRegister32BitDllsCommand(String sourceDirectory, String... dllNames)
    {
        return createNoOpCommand();        
    }

    /**
     * Create a command which will register dlls on Windows.  This is not
     * implemented for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createRegisterSystemDllsCommand(String... dllNames)
    {
        return createNoOpCommand();
    }

    /**
     * Create a command which removes a list of services.
     * This operation is not supported for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createRemoveServicesCommand(final Service... services)
    {
        // Service removal, stopping and installing are all no-ops, so the service list, empty or
        // not, is ignored.
        return createNoOpCommand();
    }

    /**
     * Create a command which stops a list of services.
     * This operation is not supported for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createStopServicesCommand(final Service... services)
    {
        return createNoOpCommand();
    }

    /**
     * Create a command which installs a list of services.
     * This operation is not supported for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createInstallServicesCommand(final Service... services)
    {
        return createNoOpCommand();
    }

    /**
     * Create a command which will register assemblies on Windows.  This is not
     * implemented for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createRegisterAssemblyFilesCommand(String sourceDirectory, 
                                                            String groupName,
                                                            String... assemblyNames)
    {
        // groupName and the assembly names are ignored.
        return createNoOpCommand();
    }

    /**
     * This is not implemented for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createOLEAutomationCommand(String sourceDirectory, String arch,
                                                    String typeLibraryName)
    {
        return createNoOpCommand();
    }

    /**
     * Create a command which will insert assemblies into the Assembly Cache on Windows.  
     * 
     * This is not implemented for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createInstallAssemblyFilesCommand(String sourceDirectory, String... assemblyNames)
    {
        return createNoOpCommand();
    }

    /**
     * Create a command which will register an assembly folder on Windows.
     * 
     * This is not implemented for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createRegisterAssemblyFolderCommand(String assemblyFolderName, String keyName)
    {
        return createNoOpCommand();
    }

    /**
     * Create a command which will create Assembly Cache and register assemblies on Windows.  
     * 
     * This is not implemented for non-windows platforms.
     *
     * @return a NoOPCommand
     */
    public final Command createAssemblyFrameworkCommand(String frameworkVersion, CommandErrorHandler errorHandler,
                                                        Command... commandsToExecute)
    {
        // The commands passed in are never run: the returned no-op drops them, and the error
        // handler is never called.
        return createNoOpCommand();
    }

    /**
     * Create a command which will register an uninstaller.
     * This operation is not supported on mac/unix
     *
     * @return a NoOPCommand
     */
    public final Command createRegisterUninstallerCommand(String appName, String appVersion, String appRelease,
                              String displayName, String pathToUninstallExe,
                              String pathToIconFile)
    {
        // Nothing is registered, so pathToUninstallExe and pathToIconFile need not exist.
        return createNoOpCommand();
    }

    /**
     * Create a command which will register an installed application.
     * This operation is not supported on mac/unix
     *
     * @return a NoOPCommand
     */
    public final Command createRegisterApplicationCommand()
    {
        return createNoOpCommand();
    }

    /**
     * This operation is Windows specific and therefore not supported on mac/unix.
     *
     * @return a NoOPCommand
     */
    public final Command createInsertPathIntoSystemPathCommand(final String relativePathToInsert, final String appName)
    {
        return createNoOpCommand();
    }

    /**
     * This operation is Windows specific and therefore not supported on mac/unix.
     *
     * @return a NoOPCommand
     */
    public final Command createInstallFilesToSystemDirectoryCommand(String sourceDirectory, String... dllNames)
    {
        return createNoOpCommand();
    }
    
    /**
     * This operation is Windows specific and therefore not supported on mac/unix.  On mac/unix
     * this will be represented by a NoOPCommand
     *
     * @return a NoOPCommand
     */
    public final Command createCopyFilesToSystemDirectoryCommand(String sourceDirectory, String... dllNames)
    {
        return createNoOpCommand();
    }

    public final Command createCopyFilesToInstallationCommand(String sourceDirectory, String destinationDirectory, FilenameFilter filter)
    {
        // The filter is never consulted, and no file is copied.
        return createNoOpCommand();
    }

    /**
     * Creates a command which installs the license file.
     *
     * @param licenseStringOption an InstallOption for the license to be installed for the current product.
     * @return {@link Command} which installs the license file.
     */
    public final Command createWriteLicenseFileCommand(InstallOption licenseStringOption)
    {
        // One of the few real commands here; it receives this class's IO together with the machine
        // and permission helpers.
        return new InstallLicenseFileCommand(licenseStringOption, filePermissionsUtil, machine, io);
    }

    /**
     * Deleting preferences is not supported here.
     *
     * @return a NoOPCommand
     */
    public final Command createDeletePreferencesCommand(InstallOption option)
    {
        // The option is ignored, so preferences stay in place.
        return createNoOpCommand();
    }

    /**
     * Creates a {@link Command} which saves the latest InstallConfiguration object.
     * @param configPersistence the {@link InstallConfigurationPersistence} to use.
     * @param configuration the {@link InstallConfiguration} to be saved.
     * 
     * @return {@link Command} which saves the configuration.
     */
    public final Command createWriteInstallConfigurationCommand(InstallConfigurationPersistence configPersistence, InstallConfiguration configuration)
    {
        // Saving the configuration is a real command on these platforms too.
        return new WriteInstallConfiguration(configPersistence, configuration);
    }

    public final Command createDesktopShortcutCommand(String sourceRoot, String targetFile, String shortcutName, String appRelease)
    {
        // Desktop and start-menu shortcuts are not created; their arguments are ignored.
        return createNoOpCommand();
    }

    public final Command createStartMenuShortcutCommand(String sourceRoot, String targetFile, String shortcutName, String appRelease, String folderInStartMenu)
    {
        return createNoOpCommand();
    }

    /**
     * Create a command which will register file associations.
     * This operation is not supported on mac/unix
     *
     * @return a NoOPCommand
     */
    public final Command createFileAssociationCommand(InstallOption productMetaDataOption)
    {
        return createNoOpCommand();
    }

    /**
     * Creates a NoOpCommand.
     * @return a NoOpCommand.
     */
    private static Command createNoOpCommand()
    {
        return new NoOpCommand();
    }
}
