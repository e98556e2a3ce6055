/*
 * Registers a .NET assembly with full trust under machine-level code access security, and installs
 * assemblies into the global assembly cache. It does this by mixing native queries with caspol.exe
 * runs through the injected ProcessExecutor. registerAssembly first asks native code for the
 * framework directory. It then makes sure a code group named groupName exists under the
 * LocalIntranet zone group, and then adds a strong-name subgroup for the file; the && chain stops
 * at the first step that fails. Two in-memory sets remember the groups and group/assembly pairs
 * this instance created, so repeat calls skip the native existence checks, and each public method
 * turns any Throwable into false.
 */
package com.mathworks.install.command;

import com.google.inject.Inject;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

final class DotNetFrameworkImpl implements DotNetFramework {
    /**
     * Group names that createAssemblyGroup created with exit code 0; entries are only ever added,
     * and a hit skips the native zone query.
     */
    private final Set<String> fAddedZones = new HashSet<String>();
    /**
     * Keys built by getAssemblyGroupNamePair for subgroups registered here with exit code 0, used
     * to skip doesCodeSubGroupExist on later calls.
     */
    private final Set<String> fAddedParentSubGroupPairs = new HashSet<String>();
    private final ProcessExecutor processExecutor;
    private final AppLogger appLogger;

    @Inject
    DotNetFrameworkImpl(ProcessExecutor processExecutor, AppLogger appLogger) {
        this.processExecutor = processExecutor;
        this.appLogger = appLogger;
    }

    public boolean registerAssembly(String groupName, File file) {
        try {
            appLogger.logMsg("Calling getDotNetFrameworkLocation");
            String frameworkLocation = getDotNetFrameworkLocation();
            // A null or empty location means no usable framework, so the chain below stops before
            // any caspol.exe run; the location is still logged first.
            final boolean isFrameworkLocationValid = isFrameworkLocationValid(frameworkLocation);
            appLogger.logMsg("getDotNetFrameworkLocation: " + frameworkLocation);
            // Order matters: the parent group must exist before the assembly subgroup can be added
            // to it, and && skips the later steps once an earlier one returns false.
            return
                isFrameworkLocationValid &&
                    createAssemblyGroupIfNecessary(frameworkLocation, groupName) &&
                        registerAssemblyIfNecessary(frameworkLocation, groupName, file);
        } catch (Throwable ignore) {
            return false;
        }
    }


    public boolean isAssemblyFrameworkAvailable() {
        try {
            return isDotNetFrameworkVersionTwoInstalled();
        } catch (Throwable ignore) {
            return false;
        }
    }

    public boolean installAssembly(File file) {
        try {
            // Returns false without touching the global assembly cache when the native version-two
            // check fails.
            if (!isDotNetFrameworkVersionTwoInstalled()) return false;
            final String fileName = file.getAbsolutePath();
            appLogger.logMsg("Calling installAssemblyIntoGAC for " + fileName);
            final boolean isInstalled = installAssemblyIntoGAC(fileName);
            appLogger.logMsg("installAssemblyIntoGAC: " + isInstalled);
            return isInstalled;
        } catch (Throwable ignore) {
            return false;
        }
    }


    /**
     * These native methods are bound outside Java; if no library provides them, calling one throws
     * UnsatisfiedLinkError, which the public methods' Throwable catch turns into false.
     */
    private static native String getDotNetFrameworkLocation();
    private static native boolean doesMWSecurityZoneExist(String zoneName);
    private static native boolean doesCodeSubGroupExist(String zoneName,String assemblyName);
    private static native boolean installAssemblyIntoGAC(String assemblyPath);
    private static native boolean isDotNetFrameworkVersionTwoInstalled();
    private static boolean isFrameworkLocationValid(String frameworkLocation) {
        return (frameworkLocation != null && frameworkLocation.length() > 0);
    }

    private boolean registerAssemblyIfNecessary(String frameworkLocation, String groupName, File file) throws IOException, TimeoutException {
        final String assemblyFile = file.getAbsolutePath();
        final String assemblyName = getAssemblyName(file);
        // A cached or natively reported subgroup counts as registered, so caspol.exe runs only
        // when both checks miss.
        return assemblyAlreadyRegistered(groupName, assemblyName) ||
            registerAssembly(frameworkLocation, groupName, assemblyFile, assemblyName);
    }

    private static String getAssemblyName(File file) {
        File assemblyFile = file;
        String fileName = assemblyFile.getName();

        // Strips only the last extension, so "Foo.Bar.dll" gives "Foo.Bar"; a name with no dot
        // makes lastIndexOf return -1 and substring throw, which the public registerAssembly turns
        // into false.
        return fileName.substring(0,fileName.lastIndexOf('.'));
    }

    private boolean registerAssembly(String frameworkLocation, String groupName, String assemblyFile, String assemblyName) throws IOException, TimeoutException {
        final List<String> commandParts = new ArrayList<String>();
        // Adds a subgroup under groupName whose membership is the file's strong name with no name
        // or version constraint, grants it FullTrust and names it after the assembly; -q
        // suppresses caspol's confirmation prompt.
        commandParts.add(new File(frameworkLocation,"caspol.exe").toString());
        commandParts.add("-q");
        commandParts.add("-machine");
        commandParts.add("-addgroup");
        commandParts.add(groupName);
        commandParts.add("-strong");
        commandParts.add("-file");
        commandParts.add(assemblyFile);
        commandParts.add("-noname");
        commandParts.add("-noversion");
        commandParts.add("FullTrust");
        commandParts.add("-name");
        commandParts.add(assemblyName);

        final String thisCommandStr = Arrays.toString(commandParts.toArray());
        appLogger.logMsg("running command: " + thisCommandStr);

        final String[] commands = commandParts.toArray(new String[commandParts.size()]);
        // Only exit code 0 counts as success and is cached; any other code returns false uncached,
        // so the next call checks natively again.
        final int rc = processExecutor.executeWithTimeout(commands);
        if (rc == 0) {
            assemblyRegistered(groupName, assemblyName);
        }
        return rc == 0;
    }

    private boolean createAssemblyGroupIfNecessary(String frameworkLocation, String groupName) throws IOException, TimeoutException {
        return
            assemblyGroupAlreadyExists(groupName) ||
                createAssemblyGroup(frameworkLocation, groupName);
    }

    private boolean createAssemblyGroup(String frameworkLocation, String groupName) throws IOException, TimeoutException {

        // adds a code group named groupName under code group "1." for the LocalIntranet zone
        final List<String> commandParts = new ArrayList<String>();
        commandParts.add(new File(frameworkLocation,"caspol.exe").toString());
        commandParts.add("-q");
        commandParts.add("-machine");
        commandParts.add("-addgroup");
        commandParts.add("1.");
        commandParts.add("-zone");
        commandParts.add("Intranet");
        commandParts.add("LocalIntranet");
        commandParts.add("-name");
        commandParts.add(groupName);

        final String thisCommandStr = Arrays.toString(commandParts.toArray());
        appLogger.logMsg("running command: " + thisCommandStr);

        // Passing a one-element array still yields an array sized to the whole list, since the
        // list holds more elements than that.
        final int rc = processExecutor.executeWithTimeout(commandParts.toArray(new String[1]));
        if (rc == 0)  {
            assemblyGroupCreated(groupName);
            appLogger.logMsg(groupName + " group created");
        }
        return rc == 0;
    }


    /**
     * The argument is the group name from createAssemblyGroupIfNecessary; a cache hit avoids both
     * the native call and its log lines.
     */
    private boolean assemblyGroupAlreadyExists(String zoneName) {
        if (fAddedZones.contains(zoneName)) {
            return true;
        }
        appLogger.logMsg("Calling doesMWSecurityZoneExist for " + zoneName);
        final boolean exists = doesMWSecurityZoneExist(zoneName);
        appLogger.logMsg("doesMWSecurityZoneExist: " + exists);

        return exists;
    }

    private boolean assemblyAlreadyRegistered(String groupName, String assemblyName) {
        if (fAddedParentSubGroupPairs.contains(getAssemblyGroupNamePair(groupName, assemblyName))) {
            return true;
        }
        appLogger.logMsg("Calling doesCodeSubGroupExist for " + assemblyName +  " in code group " + groupName);
        final boolean exists = doesCodeSubGroupExist(groupName,assemblyName);
        appLogger.logMsg("doesCodeSubGroupExist: " + exists);

        return exists;
    }

    private void assemblyGroupCreated(String zoneName) {
        fAddedZones.add(zoneName);
    }

    private void assemblyRegistered(String groupName, String assemblyName) {
        fAddedParentSubGroupPairs.add(getAssemblyGroupNamePair(groupName, assemblyName));
    }

    private static String getAssemblyGroupNamePair(String groupName, String assemblyName) {
        // Joins with "/" so group "G" and assembly "A" give "G/A"; storing and lookup both use
        // this, so the keys match.
        return groupName+ "/" + assemblyName;
    }

}
