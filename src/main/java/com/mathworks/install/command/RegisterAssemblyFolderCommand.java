package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;

/**
 * Registers a folder of the installation as an assembly folder, under a key of its own. Undo
 * deletes that key only if it still names this folder.
 */
final class RegisterAssemblyFolderCommand implements Command
{
    static final String ROOT_KEY = "HKEY_LOCAL_MACHINE";
    /**
     * The trailing backslash is required: the key name is appended directly after it.
     */
    static final String ASSEMBLY_FOLDERS_SUB_KEY = "SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders\\";
    /**
     * The key's default value.
     */
    static final String VALUE_NAME = "";

    private final Registry registry;
    private final String folder;
    private final String keyName;
    private final AppLogger appLogger;

    /**
     * @param folder the assembly folder, relative to the installation root
     */
    RegisterAssemblyFolderCommand(Registry registry, String folder, String keyName, AppLogger appLogger)
    {
        this.registry = registry;
        this.folder = folder;
        this.keyName = keyName;
        this.appLogger = appLogger;
    }

    public void execute(String arch, File installRoot, InstallFlowControlHandler handler)
    {
        appLogger.logMsg("Setting registry key " + ROOT_KEY + "\\" + getSubKey() + " to " + getFolderPath(installRoot));
        // Overwrites the key's default value with the absolute folder path, so folder bin under
        // root C:\app stores C:\app\bin.
        registry.setRegKeyValue(ROOT_KEY, getSubKey(), VALUE_NAME, getFolderPath(installRoot));
    }

    public void undo(String arch, File installRoot, InstallFlowControlHandler handler)
    {
        appLogger.logMsg("Removing registry key " + ROOT_KEY + "\\" + getSubKey());
        // Matches on the absolute path execute wrote, so a key since pointed at another folder is
        // kept.
        registry.deleteRegKeyIfValueMatches(ROOT_KEY, getSubKey(), VALUE_NAME, getFolderPath(installRoot));
    }

    private String getSubKey()
    {
        // keyName Foo gives SOFTWARE\Microsoft\.NETFramework\AssemblyFolders\Foo.
        return ASSEMBLY_FOLDERS_SUB_KEY + keyName;
    }

    private String getFolderPath(File installRoot)
    {
        return new File(installRoot, folder).getAbsolutePath();
    }
}
