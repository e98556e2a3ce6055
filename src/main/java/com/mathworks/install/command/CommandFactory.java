package com.mathworks.install.command;

import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;

import java.io.FilenameFilter;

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
     * @param alreadyAssignedOSArchitecture architecture to register the assemblies for.
     *         
     * @return {@link Command} which registers the assemblies passed
     */
    public Command createRegisterAssemblyFilesCommand(String sourceDirectory, 
                                                      String alreadyAssignedOSArchitecture,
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
                                                       String alreadyAssignedOSArchitecture);
    
    /**
     * Creates a command which creates an assembly cache and registers the given assemblies.
     *
     * @param arch architecture to use.
     *         
     * @param errorHandler {@link CommandErrorHandler} to handle any error generated while
     * running the commands passed.
     *         
     * @param cmdsToExecute the commands to be executed within the assembly cache.
     *         
     * @return {@link Command} to install assemblies into an assembly cache.
     */
    public Command createAssemblyFrameworkCommand(String arch, CommandErrorHandler errorHandler,
                                                  Command... cmdsToExecute);

    /**
     * Creates a command which registers an uninstaller.
     *
     * @param productName Name of the product.
     * @param productVersion Product and version string.
     * @param publisher Company Name
     * @param installLocation Directory where the product was installed
     * @param uninstallCommand Command that runs the uninstaller.
     * @param iconPath Path of the icon.
     * @return {@link Command} which registers an uninstaller.
     */
    public Command createRegisterUninstallerCommand(String productName, String productVersion, String publisher,
                                                    String installLocation, String uninstallCommand, String iconPath);

    /**
     * Creates a command that registers a newly installed application.
     *
     * @return {@link Command} which registers an installed app.
     */
    public Command createRegisterApplicationCommand();

    /**
     * Creates a {@link Command} which inserts the supplied <tt>pathToAdd</tt> into the given
     * path environment variable
     *
     * @param pathToAdd the path to be inserted
     *
     * @return {@link Command} which inserts the path
     */
    public Command createInsertPathIntoSystemPathCommand(String environmentVariable, String pathToAdd);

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
    public Command createDesktopShortcutCommand(String shortcutName, String exeDirectory, String rootProductDirectory, String iconDirectory);

    /**
     * Creates a command which creates a shortcut in the start menu.
     *
     * @param programFolderName the name of the folder in which the shortcut will be created
     * @param iconFileDirectory the directory which contains shortcut-specific file icons
     * @param productDescription the description of the shortcut
     * @param shortcutName the name of the shortcut to be added
     * @param exeDirectory the path to the directory in which the executable is located
     *
     * @return a {@link Command} which will create the shortcut in the start menu.
     */
    public Command createStartMenuShortcutCommand(String programFolderName, String iconFileDirectory, String productDescription, String shortcutName, String exeDirectory);

    /**
     * Creates a command which registers file associations.
     *
     * @return {@link Command} which registers file associations.
     */
    public Command createFileAssociationCommand(InstallOption installOption);

    /**
     * Creates a {@link Command} which installs the license file.
     *
     * @param productMetaDataOption an InstallOption for the license to be installed.
     *
     * @return {@link Command} which installs the license file.
     */
    public Command createWriteLicenseFileCommand(InstallOption productMetaDataOption);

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
    public Command createSymbolicLinkCommand(InstallOption option, String matlabVersion);

    /**
     * Creates a {@link Command} which deletes preferences.
     * @param productMetaDataOption an InstallOption which provides access to the product data.
     * @return {@link Command} which deletes preferences.
     */
    public Command createDeletePreferencesCommand(InstallOption productMetaDataOption);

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
