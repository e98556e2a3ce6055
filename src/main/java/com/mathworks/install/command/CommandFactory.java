package com.mathworks.install.command;

import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;

import java.io.FilenameFilter;

/**
 * A platform factory may return a command that does nothing instead of failing. The non-Windows
 * factories do so for DLL, service, assembly, OLE automation, uninstaller, application, system
 * path, system directory, installation copy, shortcut, file association and preference commands,
 * and ignore every argument there, so an empty argument list changes nothing. On those platforms
 * the license file, install configuration and classpath commands are real. The License Manager
 * service and symbolic link commands are left to each concrete factory, and CommandFactoryBat
 * makes both do nothing. createAssemblyFrameworkCommand takes other commands to run inside the
 * assembly cache; where it is a no-op, those commands are dropped with it and its error handler is
 * never called. createGenerateClasspathCommand is final in AbstractCommandFactory and built from
 * the factory's IO, so it behaves the same on every platform.
 */
public interface CommandFactory
{
    /**
     * Creates a command which registers the given DLLs.
     * @return {@link Command} which registers the DLLs passed
     */
    public Command createRegisterDllsCommand(String sourceDirectory, String... dllNames);

    /**
     * Creates a command which registers the given 32-bit DLLs.
     * @return {@link Command} which registers the DLLs passed
     */
    public Command createRegister32BitDllsCommand(String sourceDirectory, String... dllNames);

    /**
     * Creates a command for registering a list of DLLs located on the system path.
     * @return a command which will register each DLL passed
     */
    public Command createRegisterSystemDllsCommand(String... dllNames);

    /**
     * Create a command which removes a list of services.
     * @return {@link Command} which removes the passed services.
     */
    public Command createRemoveServicesCommand(final Service... services);

    /**
     * Create a command which installs a list of services.
     * @return {@link Command} which installs the passed services.
     */
    public Command createInstallServicesCommand(final Service... services);

    /**
     * Create a command which stops a list of services.
     * @return {@link Command} which stops the passed services.
     */
    public Command createStopServicesCommand(final Service... services);

    /**
     * Creates a command which registers assemblies.
     *
     * @param groupName code group to register the assemblies under.
     *         
     * @return {@link Command} which registers the assemblies passed
     */
    public Command createRegisterAssemblyFilesCommand(String sourceDirectory, 
                                                      String groupName,
                                                      String... assemblyNames);

    /**
     * Creates a command which performs oleAutomation.
     *
     * @return {@link Command} which registers the type libraries
     */
    public Command createOLEAutomationCommand(String sourceDirectory,
                                              String arch,
                                              String typeLibraryName);

    /**
     * Creates a command which installs assemblies into the assembly cache.  
     *
     * @return {@link Command} which installs the assemblies passed
     */
    public Command createInstallAssemblyFilesCommand(String sourceDirectory, String... assemblyNames);
    
    /**
     * Creates a command which registers an assembly folder.
     *
     * @return {@link Command} which registers the assembly folder passed
     */
    public Command createRegisterAssemblyFolderCommand(String assemblyFolder,  
                                                       String keyName);
    
    /**
     * Creates a command which creates an assembly cache and registers the given assemblies.
     *
     * @param frameworkVersion framework version the commands need.
     *         
     * @param errorHandler {@link CommandErrorHandler} to handle any error generated while
     * running the commands passed.
     *         
     * @param cmdsToExecute the commands to be executed within the assembly cache.
     *         
     * @return {@link Command} to install assemblies into an assembly cache.
     */
    public Command createAssemblyFrameworkCommand(String frameworkVersion, CommandErrorHandler errorHandler,
                                                  Command... cmdsToExecute);

    /**
     * Creates a command which registers an uninstaller.
     *
     * @param appName Name of the application.
     * @param appVersion Version shown for the application.
     * @param appRelease Release of the application; with appName it names the entry.
     * @param displayName Name shown for the application.
     * @param pathToUninstallExe Path of the uninstaller, relative to the installation folder.
     * @param pathToIconFile Path of the icon, relative to the installation folder.
     * @return {@link Command} which registers an uninstaller.
     */
    public Command createRegisterUninstallerCommand(String appName, String appVersion, String appRelease,
                                                    String displayName, String pathToUninstallExe, String pathToIconFile);

    /**
     * Creates a command that registers a newly installed application.
     *
     * @return {@link Command} which registers an installed app.
     */
    public Command createRegisterApplicationCommand();

    /**
     * Creates a {@link Command} which inserts the supplied <tt>relativePathToInsert</tt> into the
     * system path
     *
     * @param relativePathToInsert the path to be inserted, relative to the installation folder
     * @param appName the application whose installed versions decide where the path goes
     *
     * @return {@link Command} which inserts the path
     */
    public Command createInsertPathIntoSystemPathCommand(String relativePathToInsert, String appName);

    /**
     * Creates a Command which installs the passed list of files to the
     * system directory.
     * @param sourceDirectory The directory containing the files
     * @param fileNames The files to be installed
     * @return {@link Command} which installs the passed list of files to
     * the system directory.
     */
    public Command createInstallFilesToSystemDirectoryCommand(String sourceDirectory, String... fileNames);

    /**
     * Creates a Command which copies the passed list of files to the
     * system directory.
     * @param sourceDirectory The directory containing the files
     * @param fileNames The files to be copied
     * @return {@link Command} which copies the passed list of files to
     * the system directory.
     */
    public Command createCopyFilesToSystemDirectoryCommand(String sourceDirectory, String... fileNames);

    /**
     * Creates a Command which copies files into the installation.
     * @param sourceDirectory The directory containing the files
     * @param destinationDirectory The destination directory
     * @param filter Selects the files to be copied
     * @return {@link Command} which copies the selected files.
     */
    public Command createCopyFilesToInstallationCommand(String sourceDirectory, String destinationDirectory, FilenameFilter filter);

    /**
     * Creates a command which creates a shortcut on the desktop.
     *
     * @return a command which will create a desktop shortcut.
     */
    public Command createDesktopShortcutCommand(String sourceRoot, String targetFile, String shortcutName, String appRelease);

    /**
     * Creates a command which creates a shortcut in the start menu.
     *
     * @param sourceRoot the folder, relative to the installation folder, holding the target file
     * @param targetFile the file the shortcut points to
     * @param shortcutName the name of the shortcut to be added
     * @param appRelease the release of the application
     * @param folderInStartMenu the name of the folder in which the shortcut will be created
     *
     * @return a {@link Command} which will create the shortcut in the start menu.
     */
    public Command createStartMenuShortcutCommand(String sourceRoot, String targetFile, String shortcutName, String appRelease, String folderInStartMenu);

    /**
     * Creates a command which registers file associations.
     *
     * @return {@link Command} which registers file associations.
     */
    public Command createFileAssociationCommand(InstallOption installOption);

    /**
     * Creates a {@link Command} which installs the license file.
     *
     * @param option an InstallOption for the license to be installed.
     *
     * @return {@link Command} which installs the license file.
     */
    public Command createWriteLicenseFileCommand(InstallOption option);

    /**
     * Creates a {@link Command} which installs the License Manager service
     * @param installOption an InstallOption for the License Manager.
     * @param licenseManagerService License Manager service to be installed.
     * @return {@link Command} which installs the License Manager service.
     */
    public Command createInstallLicenseManagerServiceCommand(InstallOption installOption, Service licenseManagerService);

    /**
     * Creates a {@link Command} which creates a symbolic link.
     *
     * @return {@link Command} which creates a symbolic link.
     */
    public Command createSymbolicLinkCommand(InstallOption option, String fileName);

    /**
     * Creates a {@link Command} which deletes preferences.
     * @param option the InstallOption that asked for the preferences to be deleted.
     * @return {@link Command} which deletes preferences.
     */
    public Command createDeletePreferencesCommand(InstallOption option);

    /**
     * Creates a {@link Command} which saves the latest {@link InstallConfiguration}.
     * @param configPersistence the {@link InstallConfigurationPersistence} object to use.
     * @param configuration the {@link InstallConfiguration} to be saved.
     * @return {@link Command} which saves the latest {@link InstallConfiguration}.
     */
    public Command createWriteInstallConfigurationCommand(InstallConfigurationPersistence configPersistence, InstallConfiguration configuration);

    /**
     * Creates a {@link Command} which generates the classpath.
     * @return {@link Command} which generates the classpath.
     */
    public Command createGenerateClasspathCommand();
}
