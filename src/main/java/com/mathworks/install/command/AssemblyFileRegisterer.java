/*
 * Registers assembly files one at a time through the assembly framework, logging each name first.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Registers each assembly under the named code group. A failure is shown to the user
 * and does not stop the install. Undo does nothing.
 */
final class AssemblyFileRegisterer implements FileProcessor
{
    private final DotNetFramework dotNetFramework;
    private final String groupName;
    private final AppLogger appLogger;

    AssemblyFileRegisterer(DotNetFramework dotNetFramework, String groupName, AppLogger appLogger)
    {
        this.dotNetFramework = dotNetFramework;
        this.groupName = groupName;
        this.appLogger = appLogger;
    }

    public void processFile(File file, File destinationDir, InstallFlowControlHandler handler)
            throws IOException, InterruptedException
    {
        // Logged before the attempt, so a registration that hangs or throws still leaves the file
        // name in the log.
        appLogger.logMsg("Registering assembly " + file.getName());
        // registerAssembly reports failure by returning false, which leads to an alert for this
        // file.
        if ( ! dotNetFramework.registerAssembly(groupName, file) )
        {
            handler.alert(InstallResourceKeys.REG_ASSEMBLY_ERROR_MESSAGE.getString(file.getAbsolutePath()));
        }
    }

    /**
     * Uninstalling therefore leaves every registration in place.
     */
    public void undoProcessFile(File file, File destinationDir, InstallFlowControlHandler handler)
            throws IOException, InterruptedException
    {
        // NO-OP
    }

    public FilenameFilter getFilenameFilter()
    {
        // Matches no file, so only files a command names explicitly are registered, never the
        // whole contents of a source folder.
        return FileFilterUtils.falseFileFilter();
    }
}
