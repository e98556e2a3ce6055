/*
 * Builds commands from a CommandFactoryWindows assembled by hand. A Processes recorder replaces
 * program runs, a Log keeps messages, and the configuration's application registration only
 * appends to registrations. Tests call execute and undo with a root under the JUnit temporary
 * folder, then read back HKEY_LOCAL_MACHINE values, files, recorded command lines, handler alerts
 * and log messages. setUp points user.home at a temporary home and saves the machine Path value;
 * tearDown restores both, because the commands write to the registry and to folders under
 * user.home. The two native libraries are loaded once before any test runs.
 */
package com.mathworks.install.command;

import static com.mathworks.install.command.CommandTestSupport.option;
import static org.junit.jupiter.api.Assertions.*;

import com.google.inject.Guice;
import com.mathworks.install.Fixtures.Handler;
import com.mathworks.install.Fixtures.TestPlatform;
import com.mathworks.install.InstallConfigurationAdapter;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOptionType;
import com.mathworks.install.command.CommandTestSupport.Log;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.install.service.ServiceModule;
import com.mathworks.instutil.DefaultSecurityOverrideImpl;
import com.mathworks.instutil.FileIO;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.RegistryImpl;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.function.ToIntFunction;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Windows factory's commands on the registry and native stand-ins, with a recording ProcessExecutor.
 */
class WindowsCommandsTest {
    private static final String ARCH = "win64";
    /**
     * Path entries are joined with the JVM's path separator, so expected Path strings are built
     * with the same separator.
     */
    private static final String SEP = System.getProperty("path.separator");
    /**
     * Machine-wide environment key whose Path value the system path command edits. Its value is
     * saved before each test and written back after it.
     */
    private static final String PATH_KEY = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";

    @TempDir
    File tmp;
    private File root;
    private File home;
    private String userHome;
    private String savedPath;

    /**
     * The same recorder goes into the hand-built factory and, in the service test, into the
     * service injector, so every program the commands ask for is listed in processes.commands.
     */
    private final Processes processes = new Processes();
    private final Registry registry = new RegistryImpl();
    private final IO io = new FileIO(new FilePermissionsUtil(), new DefaultSecurityOverrideImpl());
    private final Log log = new Log();
    private final TestPlatform platform = new TestPlatform("win64");
    private final Handler handler = new Handler();
    /**
     * Filled by the overridden configuration, one entry for each register or unregister call, in
     * order.
     */
    private final List<String> registrations = new ArrayList<>();
    /**
     * Step commands append here, so the test can see the order of execute and undo inside a
     * composite command.
     */
    private final List<String> runs = new ArrayList<>();
    /**
     * Uses the real DotNetFrameworkImpl over the recorder. The tests expect it to report the
     * assembly framework as missing and to fail assembly work in this setup.
     */
    private final CommandFactory windows = factory(new DotNetFrameworkImpl(processes, log));

    @BeforeAll
    static void loadNatives() {
        CommandTestSupport.loadNatives();
    }

    @BeforeEach
    void setUp() {
        root = new File(tmp, "root");
        home = new File(tmp, "home");
        // System.setProperty returns the previous value, which tearDown puts back.
        userHome = System.setProperty("user.home", home.getAbsolutePath());
        // The Path value is read before any test changes it, so tearDown can restore the machine's
        // own value even after a failed assertion.
        savedPath = path();
    }

    @AfterEach
    void tearDown() {
        System.setProperty("user.home", userHome);
        registry.setRegKeyValue("HKEY_LOCAL_MACHINE", PATH_KEY, "Path", savedPath);
    }

    private CommandFactory factory(DotNetFramework dotNetFramework) {
        // Only registerApplication and unRegisterApplication are overridden, so the application
        // command's calls become entries in registrations.
        return new CommandFactoryWindows(processes, null, io, registry, dotNetFramework, log, new FilePermissionsUtil(),
            new MachineInfo(""), platform, new InstallConfigurationAdapter() {
            @Override
            public void registerApplication(Registry registry, String location, AppLogger logger) {
                registrations.add("register " + location);
            }

            @Override
            public void unRegisterApplication(Registry registry, String location, AppLogger logger) {
                registrations.add("unregister " + location);
            }
        });
    }

    private String hklm(String key, String name) {
        // Tests expect null here when the key or value name does not exist, which is how deletions
        // are checked.
        return registry.getRegKeyValue("HKEY_LOCAL_MACHINE", key, name);
    }

    private String path() {
        return hklm(PATH_KEY, "Path");
    }

    private void setPath(String... entries) {
        // Writes the given entries as the whole Path value, joined with the path separator,
        // replacing what was there.
        registry.setRegKeyValue("HKEY_LOCAL_MACHINE", PATH_KEY, "Path", String.join(SEP, entries));
    }

    private String file(String relativePath) {
        return new File(root, relativePath).getAbsolutePath();
    }

    @Test
    void systemPathEntryIsAddedToThisMachinesPathOnceRefusedWhenTooLongAndRemovedOnUndo() throws Exception {
        // The test expects the registry Path to start out equal to this process's PATH, so every
        // later check compares against it.
        final String machinePath = System.getenv("PATH");
        // Built through the injector with the shared platform instance, so the maxPathLength set
        // further down reaches this command.
        final Command command = CommandTestSupport.factory(platform, null).createInsertPathIntoSystemPathCommand("bin", "app.exe");

        command.execute(ARCH, root, handler);
        // Running twice checks that the entry is added only once.
        command.execute(ARCH, root, handler);
        assertEquals(String.join(SEP, machinePath, file("bin")), path());
        command.undo(ARCH, root, handler);
        assertEquals(machinePath, path());

        // The limit allows the current Path plus the entry but not the separator between them.
        // Example: a 100-character Path and a 20-character entry give a limit of 120, while the
        // joined value would be 121, so the command leaves Path unchanged.
        platform.maxPathLength = path().length() + file("bin").length();
        command.execute(ARCH, root, handler);
        assertEquals(machinePath, path());
    }

    @Test
    void systemPathEntryGoesBeforeOlderAndEqualVersions() throws Exception {
        // Versions are keyed by the full exe path; any exe not listed answers "" through
        // getOrDefault.
        final Map<String, String> versions = new HashMap<>();
        versions.put("/newer/bin/win32/app.exe", "3.0");
        versions.put("/same/bin/win64/app.exe", "2.0");
        versions.put("/old/bin/win32/app.exe", "1.0");
        versions.put(file("bin/win64/app.exe"), "2.0");
        setPath("/x", "/newer/bin", "/same/bin", "/old/bin");

        // The version lookup is passed in directly, so the test decides the version of each exe
        // found on the Path.
        final Command command = new InsertPathIntoSystemPathCommand("bin", "app.exe", registry, log, exe -> versions.getOrDefault(exe, ""), platform);
        command.execute(ARCH, root, handler);
        // The new entry, version 2.0, goes after /newer/bin at 3.0 and before /same/bin, which has
        // the equal 2.0, and /old/bin at 1.0. /x has no version and stays first.
        assertEquals(String.join(SEP, "/x", "/newer/bin", file("bin"), "/same/bin", "/old/bin"), path());
        command.undo(ARCH, root, handler);
        // Undo removes only the inserted entry and leaves the other entries in their order.
        assertEquals(String.join(SEP, "/x", "/newer/bin", "/same/bin", "/old/bin"), path());
    }

    @Test
    void uninstallerEntryIsDeletedOnlyForItsLocationAndApplicationRegistersThroughConfiguration() throws Exception {
        // The uninstall entry's key is the sub key followed by the application name, a space and
        // the release.
        final String key = RegisterUninstallerCommand.UNINSTALL_VERSION_SUB_KEY + "CommandTestApp R1";
        final Command uninstaller = windows.createRegisterUninstallerCommand("CommandTestApp", "1.0", "R1", "Test App R1",
            "uninstall/bin/uninstall.exe", "bin/app.ico");
        uninstaller.execute(ARCH, root, handler);
        assertEquals("Test App R1", hklm(key, "DisplayName"));
        assertEquals("1.0", hklm(key, "DisplayVersion"));
        // UninstallString quotes both the uninstaller's path and the install root, so paths with
        // spaces stay whole.
        assertEquals('"' + file("uninstall/bin/uninstall.exe") + "\" \"" + root.getAbsolutePath() + '"', hklm(key, "UninstallString"));
        assertEquals(file("bin/app.ico"), hklm(key, "DisplayIcon"));
        assertEquals(root.getAbsolutePath(), hklm(key, "InstallLocation"));

        // Undo with a different root keeps the entry, because its InstallLocation names another
        // folder.
        uninstaller.undo(ARCH, new File(tmp, "other"), handler);
        assertEquals(root.getAbsolutePath(), hklm(key, "InstallLocation"));
        uninstaller.undo(ARCH, root, handler);
        assertNull(hklm(key, "DisplayName"));

        final Command application = windows.createRegisterApplicationCommand();
        application.execute(ARCH, root, handler);
        application.undo(ARCH, root, handler);
        // The application command calls the configuration once on execute and once on undo, each
        // time with the root's absolute path.
        assertEquals(Arrays.asList("register " + root.getAbsolutePath(), "unregister " + root.getAbsolutePath()), registrations);
    }

    @Test
    void dllsAreRegisteredSilentlyAndRetriedWithMoreTimeWhileTheHandlerAgrees() throws Exception {
        // In this setup the system folder resolves under the temporary home's .local/lib, as the
        // copy tests below also show.
        final String regsvr32 = new File(home, ".local/lib/regsvr32.exe").getAbsolutePath();
        final String dll = '"' + file("bin/a.dll") + '"';
        final Command command = windows.createRegisterDllsCommand("bin", "a.dll");
        command.execute(ARCH, root, handler);
        command.undo(ARCH, root, handler);
        // The next two time-limited runs time out, and the handler agrees to one retry.
        processes.timeouts = 2;
        handler.retries = 1;
        command.execute(ARCH, root, handler);

        // Trace of the third execute: the run at 60000 times out and the handler is asked and
        // agrees. The retry at 65000 also times out, the handler is asked again and no further run
        // follows. That gives four commands and two questions.
        assertEquals(Arrays.asList(regsvr32 + " /s " + dll + " @60000", regsvr32 + " /s /u " + dll + " @60000",
            regsvr32 + " /s " + dll + " @60000", regsvr32 + " /s " + dll + " @65000"), processes.commands);
        assertEquals(2, handler.retryQuestions.size());
        // Stopping after the last timeout is not reported to the handler as an exception.
        assertTrue(handler.exceptions.isEmpty());
    }

    @Test
    void assembliesReportMissingFrameworkAndAssemblyFolderKeyIsWrittenAndRemoved() throws Exception {
        // With the framework missing, register and install each fail, and each failure becomes a
        // handler alert naming the full dll path, in call order.
        windows.createRegisterAssemblyFilesCommand("bin", "TestGroup", "a.dll").execute(ARCH, root, handler);
        windows.createInstallAssemblyFilesCommand("bin", "b.dll").execute(ARCH, root, handler);
        assertEquals(Arrays.asList(InstallResourceKeys.REG_ASSEMBLY_ERROR_MESSAGE.getString(file("bin/a.dll")),
            InstallResourceKeys.GAC_INSTALL_ERROR_MESSAGE.getString(file("bin/b.dll"))), handler.alerts);

        final String key = RegisterAssemblyFolderCommand.ASSEMBLY_FOLDERS_SUB_KEY + "CommandTestKey";
        final Command folder = windows.createRegisterAssemblyFolderCommand("bin/assemblies", "CommandTestKey");
        folder.execute(ARCH, root, handler);
        // The folder path is stored as the key's default value, read with an empty value name.
        assertEquals(file("bin/assemblies"), hklm(key, ""));
        folder.undo(ARCH, root, handler);
        assertNull(hklm(key, ""));
    }

    @Test
    void assemblyFrameworkCommandRunsItsCommandsOnlyWhereTheFrameworkIs() throws Exception {
        final List<String> errors = new ArrayList<>();
        final Command[] commands = {new Step("1"), new Step("2")};

        // errors::add receives the error text. Because the framework is missing, neither execute
        // nor undo runs the inner steps.
        final Command missing = windows.createAssemblyFrameworkCommand("2.0", errors::add, commands);
        missing.execute(ARCH, root, handler);
        missing.undo(ARCH, root, handler);
        assertEquals(Arrays.asList(InstallResourceKeys.DOT_NET_BUILDER_ERROR_MESSAGE.getString("2.0")), errors);
        assertTrue(runs.isEmpty());

        // This DotNetFramework reports the framework present and every assembly call as
        // successful.
        final Command present = factory(new DotNetFramework() {
            public boolean installAssembly(File assembly) {
                return true;
            }

            public boolean registerAssembly(String targetFolder, File assembly) {
                return true;
            }

            public boolean isAssemblyFrameworkAvailable() {
                return true;
            }
        }).createAssemblyFrameworkCommand("2.0", errors::add, commands);
        present.execute(ARCH, root, handler);
        present.undo(ARCH, root, handler);
        // With the framework present, the steps run in order on execute and in reverse order on
        // undo. errors still holds only the one message from the missing case.
        assertEquals(Arrays.asList("execute 1", "execute 2", "undo 2", "undo 1"), runs);
        assertEquals(1, errors.size());
    }

    @Test
    void filesAreCopiedIntoTheInstallationOrTheSystemFolderAndDeletedOnUndo() throws Exception {
        final File source = new File(tmp, "source");
        FileUtils.writeStringToFile(new File(source, "a.dll"), "a", "UTF-8");
        FileUtils.writeStringToFile(new File(source, "b.txt"), "b", "UTF-8");
        FileUtils.writeStringToFile(new File(root, "bin/c.dll"), "c", "UTF-8");
        // The filter keeps names ending in .dll, so only a.dll is copied into uninstall under the
        // root and b.txt is left out.
        final Command toInstallation = windows.createCopyFilesToInstallationCommand(source.getAbsolutePath(), "uninstall/",
            (folder, name) -> name.endsWith(".dll"));
        final Command toSystem = windows.createCopyFilesToSystemDirectoryCommand("bin", "c.dll");

        toInstallation.execute(ARCH, root, handler);
        toSystem.execute(ARCH, root, handler);
        assertEquals(Arrays.asList("a.dll"), Arrays.asList(new File(root, "uninstall").list()));
        // c.dll is read from bin under the root and copied into the system folder under the
        // temporary home.
        assertEquals("c", FileUtils.readFileToString(new File(home, ".local/lib/c.dll"), "UTF-8"));

        toInstallation.undo(ARCH, root, handler);
        toSystem.undo(ARCH, root, handler);
        assertFalse(new File(root, "uninstall/a.dll").exists());
        assertFalse(new File(home, ".local/lib/c.dll").exists());
    }

    @Test
    void filesInstalledIntoTheSystemFolderStayThereOnUndo() throws Exception {
        FileUtils.writeStringToFile(new File(root, "bin/d.dll"), "d", "UTF-8");
        final Command command = CommandTestSupport.factory(platform, null).createInstallFilesToSystemDirectoryCommand("bin", "d.dll");

        // Unlike the copy command, undo of the install command leaves the file in the system
        // folder.
        command.execute(ARCH, root, handler);
        command.undo(ARCH, root, handler);
        assertEquals("d", FileUtils.readFileToString(new File(home, ".local/lib/d.dll"), "UTF-8"));
    }

    @Test
    void shortcutsAreCreatedThroughTheShellAndUndoDeletesOnlyOnesPointingAtTheFile() throws Exception {
        final File exe = new File(root, "bin/app.exe");
        final Shell shell = new Shell();
        final DesktopShortcutCreator desktop = new DesktopShortcutCreator("App.lnk", "R1", log, shell);
        final StartMenuShortcutCreator startMenu = new StartMenuShortcutCreator("App.lnk", "Vendor/App", "R1", log, io, shell);
        // processFile only asks the shell to create the shortcut. The shortcut files are touched
        // by the test itself below, so undo has something to delete.
        desktop.processFile(exe, root, handler);
        startMenu.processFile(exe, root, handler);
        assertEquals(Arrays.asList("desktop " + exe + " App.lnk R1", "start menu " + exe + " App.lnk Vendor/App R1"), shell.created);

        final File onDesktop = new File(tmp, "desktop/App.lnk");
        final File inStartMenu = new File(tmp, "start/Vendor/App/App.lnk");
        FileUtils.touch(onDesktop);
        FileUtils.touch(inStartMenu);
        // Shortcuts whose target names another file must be kept on undo.
        shell.targets.put(onDesktop, "/elsewhere/app.exe");
        shell.targets.put(inStartMenu, "/elsewhere/app.exe");
        desktop.undoProcessFile(exe, root, handler);
        startMenu.undoProcessFile(exe, root, handler);
        assertTrue(onDesktop.exists() && inStartMenu.exists());

        // The desktop target differs from the exe path only in letter case and is still deleted,
        // so the target comparison ignores case.
        shell.targets.put(onDesktop, exe.getAbsolutePath().toUpperCase());
        shell.targets.put(inStartMenu, exe.getAbsolutePath());
        desktop.undoProcessFile(exe, root, handler);
        startMenu.undoProcessFile(exe, root, handler);
        assertFalse(onDesktop.exists());
        // Once the start menu shortcut is gone, its emptied Vendor/App folders are removed as
        // well, while the start menu folder itself stays.
        assertFalse(new File(tmp, "start/Vendor").exists());
        assertTrue(new File(tmp, "start").exists());
    }

    @Test
    void serviceCommandsInstallStopAndRemoveTheirServices() throws Exception {
        // ServiceModule builds the service with the recorder bound as ProcessExecutor, so sc.exe
        // calls are recorded instead of run.
        final Service service = Guice.createInjector(new ServiceModule(), binder -> binder.bind(ProcessExecutor.class).toInstance(processes))
            .getInstance(ServiceFactory.class).createLicenseManagerService();
        final String create = "sc.exe create LicenseManager binPath= \"" + file("etc/lmgrd.exe") + "\" start= auto";
        final String query = "sc.exe query LicenseManager", stop = "sc.exe stop LicenseManager", delete = "sc.exe delete LicenseManager";
        windows.createInstallServicesCommand(service).execute(ARCH, root, handler);
        windows.createInstallLicenseManagerServiceCommand(option("lmuser", InstallOptionType.LICENSE_SERVICE), service).execute(ARCH, root, handler);
        windows.createInstallServicesCommand(service).undo(ARCH, root, handler);
        windows.createRemoveServicesCommand(service).execute(ARCH, root, handler);
        windows.createStopServicesCommand(service).execute(ARCH, root, handler);
        // Install creates the service with auto start, and the licence manager variant adds obj=
        // with the option's user. Undo of install and remove each run query, stop and delete, and
        // the stop command runs query then stop.
        assertEquals(Arrays.asList(create, create + " obj= lmuser", query, stop, delete, query, stop, delete, query, stop), processes.commands);
        assertTrue(handler.alerts.isEmpty());

        // Only stop now exits with 1, which the stop command reports as the service not stopped.
        processes.exitCodes = command -> command.contains(" stop") ? 1 : 0;
        windows.createStopServicesCommand(service).execute(ARCH, root, handler);
        // With every command exiting 1 the query fails. The stop and remove commands then run
        // nothing after their query, and together they add one not-found alert.
        processes.exitCodes = command -> 1;
        windows.createStopServicesCommand(service).execute(ARCH, root, handler);
        windows.createRemoveServicesCommand(service).execute(ARCH, root, handler);
        assertEquals(Arrays.asList(InstallResourceKeys.SERVICE_ERROR_NOT_STOPPED.getString("LicenseManager"),
            InstallResourceKeys.SERVICE_ERROR_NOT_FOUND.getString("LicenseManager")), handler.alerts);
        assertEquals(query, processes.commands.get(processes.commands.size() - 1));
    }

    @Test
    void failedFileAssociationIsLogged() throws Exception {
        // Both the install and the removal of the association fail here, and each failure is
        // logged with the extension and the root's absolute path.
        final Command command = windows.createFileAssociationCommand(option(".m", InstallOptionType.FILE_ASSOCIATION));
        command.execute(ARCH, root, handler);
        command.undo(ARCH, root, handler);
        assertTrue(log.messages.contains("Failed to install file association .m at " + root.getAbsolutePath()));
        assertTrue(log.messages.contains("Failed to remove file association .m at " + root.getAbsolutePath()));
    }

    @Test
    void preferenceRemovalDeletesThisReleasesFolder() throws Exception {
        final File release = new File(home, ".config/" + InstutilResourceKeys.RELEASE.getString());
        final File other = new File(home, ".config/R0");
        FileUtils.touch(new File(release, "prefs.txt"));
        FileUtils.touch(new File(other, "prefs.txt"));
        // Execute is expected to leave the preferences alone; only undo deletes the folder named
        // by the current release, leaving R0.
        final Command command = windows.createDeletePreferencesCommand(option(null, InstallOptionType.DELETE_PREFERENCES));

        command.execute(ARCH, root, handler);
        assertTrue(release.exists());
        command.undo(ARCH, root, handler);
        assertFalse(release.exists());
        assertTrue(other.exists());
    }

    /**
     * Records the programs it is asked to run; the first "timeouts" runs with a time limit time out.
     */
    static final class Processes implements ProcessExecutor {
        /**
         * Each run is recorded as its words joined by spaces; time-limited runs also get " @" and
         * the limit, so tests can check the limit used.
         */
        final List<String> commands = new ArrayList<>();
        int timeouts;
        ToIntFunction<String> exitCodes = command -> 0;

        public int runtimeExecWithTimeout(String[] command, long timeout, ExecutorService executorService) throws TimeoutException {
            commands.add(String.join(" ", command) + " @" + timeout);
            // Post-decrement: with timeouts at 2, the first two time-limited runs throw and later
            // runs return 0.
            if (timeouts-- > 0) {
                throw new TimeoutException("slow");
            }
            return 0;
        }

        public int executeWithTimeout(String[] command) {
            commands.add(String.join(" ", command));
            // The exit code is computed from the recorded command line, so a test can fail only
            // the commands that contain a given word.
            return exitCodes.applyAsInt(commands.get(commands.size() - 1));
        }
    }

    /**
     * The shell's shortcuts: records what it creates and answers the targets it is given.
     */
    final class Shell implements DesktopShortcuts, StartMenuShortcuts {
        final List<String> created = new ArrayList<>();
        /**
         * Shortcut target per shortcut file; a file with no entry answers null.
         */
        final Map<File, String> targets = new HashMap<>();

        public void createShortcutOnDesktop(File fileToLinkTo, String name, String release) {
            created.add("desktop " + fileToLinkTo + " " + name + " " + release);
        }

        public void createShortcutInStartMenuFolder(File target, String shortcutName, String folder, String appRelease) {
            created.add("start menu " + target + " " + shortcutName + " " + folder + " " + appRelease);
        }

        public File getDesktopFolder() {
            // The desktop and start menu folders sit inside the temporary folder, so undo's
            // deletions stay inside it.
            return new File(tmp, "desktop");
        }

        public File getStartMenuFolder() {
            return new File(tmp, "start");
        }

        public String getShortcutTargetPath(File shortcutFile) {
            return targets.get(shortcutFile);
        }
    }

    /**
     * An inner class rather than a static one, so each Step can append to the test's runs list.
     */
    final class Step implements Command {
        private final String name;

        Step(String name) {
            this.name = name;
        }

        public void execute(String arch, File installRoot, InstallFlowControlHandler handler) {
            runs.add("execute " + name);
        }

        public void undo(String arch, File installRoot, InstallFlowControlHandler handler) {
            runs.add("undo " + name);
        }
    }
}
