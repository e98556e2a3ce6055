/*
 * Builds the Windows install commands. Each method returns a Command whose execute and undo run
 * later in the install flow; nothing is done when the command is created. Most methods pair a
 * FileProcessor with ProcessFilesCommand, or a service processor with ProcessServicesCommand, and
 * pass in the injected collaborators. Lookups of the system directory, desktop and Start menu
 * folders, shortcut targets and file associations go through native methods. The private inner
 * classes wrap those native methods behind the SystemDirectoryProvider, DirectoryResolver,
 * DesktopShortcuts and StartMenuShortcuts interfaces that the processors call.
 */
package com.mathworks.install.command;

import com.google.inject.Inject;
import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

final class CommandFactoryWindows extends AbstractCommandFactory
{
    private final ProcessExecutor processExecutor;
    /**
     * Only the DllRegisterer instances use this executor, to run regsvr32 with a timeout through
     * processExecutor.
     */
    private final ExecutorService executorService;
    private final IO io;
    private final Registry registry;
    private final DotNetFramework dotNetFramework;
    private final AppLogger appLogger;
    private final FilePermissions filePermissions;
    private final Machine machine;
    private final Platform platform;
    private final InstallConfiguration installConfiguration;

    @Inject
    CommandFactoryWindows(
            ProcessExecutor processExecutor,
            ExecutorService executorService,
            IO io,
            Registry registry,
            DotNetFramework dotNetFramework,
            AppLogger appLogger,
            FilePermissions filePermissions,
            Machine machine,
            Platform platform,
            InstallConfiguration installConfiguration)
    {
        // The base class gets the IO as well; this class keeps its own reference for the file
        // copiers and for the license and preference commands.
        super(io);

        this.processExecutor = processExecutor;
        this.executorService = executorService;
        this.io = io;
        this.registry = registry;
        this.dotNetFramework = dotNetFramework;
        this.appLogger = appLogger;
        this.filePermissions = filePermissions;
        this.machine = machine;
        this.platform = platform;
        this.installConfiguration = installConfiguration;
    }

    @Override
    public Command createRegisterDllsCommand(String rootPath, String... files)
    {
        // DllRegisterer runs regsvr32.exe with /s from the directory the provider returns, adding
        // /u on undo. This variant uses the native system directory, while the 32-bit variant
        // below uses nativeGet32BitSystemDirectory.
        DllRegisterer dllRegisterer = new DllRegisterer(processExecutor, executorService, new MySystemDirectoryProvider(), appLogger);
        return new ProcessFilesCommand(dllRegisterer, rootPath, files);
    }

    /**
     * Shared by MySystemDirectoryProvider and SystemDirectoryResolver, so regsvr32's location and
     * system-directory targets come from the same call.
     */
    private native String nativeGetSystemDirectory();

    @Override
    public Command createRegister32BitDllsCommand(String rootPath, final String... files)
    {
        DllRegisterer dllRegisterer = new DllRegisterer(processExecutor, executorService, new MySystem32BitDirectoryProvider(), appLogger);
        return new ProcessFilesCommand(dllRegisterer, rootPath, files);
    }

    private native String nativeGet32BitSystemDirectory();

    @Override
    public Command createRegisterSystemDllsCommand(String... files)
    {
        DllRegisterer dllRegisterer = new DllRegisterer(processExecutor, executorService, new MySystemDirectoryProvider(), appLogger);
        // No root path is given here; a SystemDirectoryResolver, which returns the system
        // directory whatever file it is given, takes its place.
        return new ProcessFilesCommand(new SystemDirectoryResolver(), dllRegisterer, files);
    }

    @Override
    public Command createRemoveServicesCommand(Service... services)
    {
        // The remove, stop and install variants differ only in the processor that
        // ProcessServicesCommand applies to each service.
        return new ProcessServicesCommand(new RemoveServiceProcessor(), services);
    }

    @Override
    public Command createStopServicesCommand(Service... services)
    {
        return new ProcessServicesCommand(new StopServiceProcessor(), services);
    }

    @Override
    public Command createInstallServicesCommand(Service... services)
    {
        return new ProcessServicesCommand(new InstallServiceProcessor(), services);
    }

    @Override
    public Command createRegisterAssemblyFilesCommand(String rootPath, String groupName, String... files)
    {
        // The registerer holds groupName, and DotNetFramework.registerAssembly takes a group name
        // together with each assembly file.
        AssemblyFileRegisterer assemblyFileRegisterer = new AssemblyFileRegisterer(dotNetFramework, groupName, appLogger);
        return new ProcessFilesCommand(assemblyFileRegisterer, rootPath, files);
    }

    @Override
    public Command createInstallAssemblyFilesCommand(String rootPath, String... files)
    {
        AssemblyFileInstaller assemblyGACRegisterer = new AssemblyFileInstaller(dotNetFramework, appLogger);
        return new ProcessFilesCommand(assemblyGACRegisterer, rootPath, files);
    }

    @Override
    public Command createRegisterAssemblyFolderCommand(String folderToAdd, String keyName)
    {
        return new RegisterAssemblyFolderCommand(registry, folderToAdd, keyName, appLogger);
    }

    @Override
    public Command createAssemblyFrameworkCommand(String frameworkversion, CommandErrorHandler commandErrorHandler, Command... commands)
    {
        // Wraps the given commands in one command that also receives the .NET framework access,
        // the requested version string and the error handler.
        return new AssemblyFrameworkCommand(dotNetFramework, frameworkversion, commandErrorHandler, commands);
    }

    @Override
    public Command createRegisterUninstallerCommand(String appName,
                                                    String appVersion,
                                                    String appRelease,
                                                    String displayName,
                                                    String pathToUninstallExe,
                                                    String pathToIconFile)
    {
        return new RegisterUninstallerCommand(registry, appName, appVersion, appRelease, displayName, pathToUninstallExe, pathToIconFile, appLogger);
    }

    @Override
    public Command createRegisterApplicationCommand()
    {
        return new RegisterApplicationCommand(registry, appLogger, installConfiguration);
    }

    @Override
    public Command createOLEAutomationCommand(String sourceDirectory, String arch, String typeLibraryName)
    {
        return new OLERegisterCommand(sourceDirectory, arch, typeLibraryName, appLogger);
    }

    @Override
    public Command createInsertPathIntoSystemPathCommand(String relativePathToInsert, String appName)
    {
        return new InsertPathIntoSystemPathCommand(relativePathToInsert, appName, registry, appLogger, platform);
    }

    @Override
    public Command createInstallFilesToSystemDirectoryCommand(String rootPath, String... files)
    {
        // SystemFileInstaller wraps a FileCopier whose resolver sends every file to the system
        // directory; the copy-only variant below uses the same FileCopier without that wrapper.
        SystemFileInstaller systemFileInstaller = new SystemFileInstaller(new FileCopier(io, new SystemDirectoryResolver(), appLogger));
        return new ProcessFilesCommand(systemFileInstaller, rootPath, files);
    }

    @Override
    public Command createCopyFilesToSystemDirectoryCommand(String rootPath, String... files)
    {
        FileCopier fileCopier = new FileCopier(io, new SystemDirectoryResolver(), appLogger);
        return new ProcessFilesCommand(fileCopier, rootPath, files);
    }

    @Override
    public Command createCopyFilesToInstallationCommand(String rootPath, String target, FilenameFilter filenameFilter)
    {
        // No file list is passed: the filenameFilter goes to the FileCopier, and the target goes
        // to an InstallationRootDirectoryResolver.
        FileCopier fileCopier = new FileCopier(io, new InstallationRootDirectoryResolver(target), filenameFilter, appLogger);
        return new ProcessFilesCommand(fileCopier, rootPath);
    }

    @Override
    public Command createFileAssociationCommand(final InstallOption option)
    {
        // Execute and undo both use the install root and the option's context and ignore the
        // arch.
        return new Command()
        {
            public void execute(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
            {
                doFileAssociation(option.getContext(), installRoot.getAbsolutePath());
            }

            public void undo(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
            {
                undoFileAssociation(option.getContext(), installRoot.getAbsolutePath());
            }
        };
    }

    @Override
    public Command createWriteLicenseFileCommand(InstallOption option)
    {
        return new InstallLicenseFileCommand(option, filePermissions, machine, io);
    }

    @Override
    public Command createInstallLicenseManagerServiceCommand(InstallOption option, Service service)
    {
        // Unlike the plain InstallServiceProcessor, this processor is given the install option.
        return new ProcessServicesCommand(new InstallServiceProcessorWindows(option), service);
    }

    @Override
    public Command createSymbolicLinkCommand(InstallOption option, String fileName)
    {
        // No symbolic link is made on Windows; the returned command does nothing.
        return new NoOpCommand();
    }

    @Override
    public Command createDeletePreferencesCommand(InstallOption option)
    {
        // The option is not used. The command deletes preferences only on undo, and its execute
        // does nothing.
        return new DeletePreferencesCommand(io, appLogger);
    }

    @Override
    public Command createWriteInstallConfigurationCommand(InstallConfigurationPersistence installConfigurationPersistence, InstallConfiguration installConfiguration)
    {
        // Uses the installConfiguration argument, not the field of the same name.
        return new WriteInstallConfiguration(installConfigurationPersistence, installConfiguration);
    }

    @Override
    public Command createDesktopShortcutCommand(String sourceRoot, String targetFile, String shortcutName, String appRelease)
    {
        // The shortcut name gets ".lnk" because DesktopShortcutCreator later builds the shortcut
        // file as desktop folder plus this name when undoing, so "MyApp" is looked up as
        // "MyApp.lnk".
        DesktopShortcutCreator creator = new DesktopShortcutCreator(
            getShortcutFileName(shortcutName), appRelease, appLogger, new MyDesktopShortcuts());

        // The target file is passed where ProcessFilesCommand takes its file list.
        return new ProcessFilesCommand(creator, sourceRoot, targetFile);
    }

    @Override
    public Command createStartMenuShortcutCommand(String sourceRoot, String targetFile, String shortcutName, String appRelease, String folderInStartMenu)
    {
        StartMenuShortcutCreator creator = new StartMenuShortcutCreator(
            getShortcutFileName(shortcutName),
            folderInStartMenu, appRelease, appLogger,
            io,
            new MyStartMenuShortcuts()
        );

        // As with the desktop shortcut, the single targetFile is passed as the file list.
        return new ProcessFilesCommand(creator, sourceRoot, targetFile);
    }

    private static String getShortcutFileName(String shortcutName)
    {
        // For example, "MyApp" becomes "MyApp.lnk".
        return shortcutName + ".lnk";
    }

    /**
     * The only caller here, MyStartMenuShortcuts, always passes true for isAllUsers.
     */
    private native void createStartMenuShortcut(String fullFileName, String shortcutName, String appRelease, String startMenuFolderName, boolean isAllUsers);

    /**
     * Writes the folder path into the buffer instead of returning it; this class asks only for
     * "startmenu" and "desktop".
     */
    private static native void getSpecialFolderPath(final String folderName, final StringBuffer applicationDataPath);

    private native void createDesktopShortcut(String fullFileName, String shortcutName, String appRelease);

    /**
     * DesktopShortcutCreator treats a null result as no target and then deletes nothing.
     */
    private static native String getShortcutTarget(String oleFile);

    private static native boolean setMWFileAssociation(String context, String absolutePath);

    private static native void NotifyShellofAssociationChange();

    /**
     * Failure is only logged, so execute does not throw; the shell is notified only when the
     * association was set.
     */
    private void doFileAssociation(String context, String absolutePath)
    {
        appLogger.logMsg("Updating " + context + " file association at " + absolutePath);

        final boolean bSuccess = setMWFileAssociation(context, absolutePath);

        if (!bSuccess)
        {
            appLogger.logMsg("Failed to install file association " + context + " at " + absolutePath);
        }
        else
        {
            NotifyShellofAssociationChange();
        }
    }

    private static native boolean deleteMWFileAssociation(String context, String absolutePath);

    /**
     * As on install, a failure is only logged; the removal path sends no shell notification.
     */
    private void undoFileAssociation(String context, String absolutePath)
    {
        appLogger.logMsg("Deleting " + context + " file association at " + absolutePath);

        final boolean bSuccess = deleteMWFileAssociation(context, absolutePath);

        if (!bSuccess)
        {
            appLogger.logMsg("Failed to remove file association " + context + " at " + absolutePath);
        }
    }

    /**
     * Inner, not static, classes because nativeGetSystemDirectory and
     * nativeGet32BitSystemDirectory are instance methods.
     */
    private class MySystemDirectoryProvider implements SystemDirectoryProvider
    {
        public File getSystemDirectory()
        {
            return new File(nativeGetSystemDirectory());
        }
    }

    private class MySystem32BitDirectoryProvider implements SystemDirectoryProvider
    {
        public File getSystemDirectory()
        {
            return new File(nativeGet32BitSystemDirectory());
        }
    }

    private class SystemDirectoryResolver implements DirectoryResolver
    {
        /**
         * Ignores the file argument and always returns the system directory.
         */
        public File resolveDirectory(File file)
        {
            return new File(nativeGetSystemDirectory());
        }
    }

    private class MyStartMenuShortcuts implements StartMenuShortcuts
    {
        public void createShortcutInStartMenuFolder(File fullPathToApplication, String shortcutName, String startMenuFolderName, String appRelease)
        {
            // Always asks for an all-users shortcut.
            createStartMenuShortcut(fullPathToApplication.getAbsolutePath(), shortcutName, appRelease, startMenuFolderName, true);
        }

        public File getStartMenuFolder()
        {
            // Filled in place by the native call, then turned into a File.
            StringBuffer result = new StringBuffer();
            getSpecialFolderPath("startmenu", result);
            return new File(result.toString());
        }

        public String getShortcutTargetPath(File shortcutFile)
        {
            return getShortcutTarget(shortcutFile.getAbsolutePath());
        }
    }

    private class MyDesktopShortcuts implements DesktopShortcuts
    {
        public void createShortcutOnDesktop(File fileToLinkTo, String name, String release)
        {
            createDesktopShortcut(fileToLinkTo.getAbsolutePath(), name, release);
        }

        public File getDesktopFolder()
        {
            StringBuffer result = new StringBuffer();
            getSpecialFolderPath("desktop", result);
            return new File(result.toString());
        }

        public String getShortcutTargetPath(File shortcutFile)
        {
            return getShortcutTarget(shortcutFile.getAbsolutePath());
        }
    }
}
