/*
 * A FileProcessor that installs each file it is given as an assembly through the DotNetFramework,
 * logging the name first. A failed install is reported to the flow-control handler as an alert
 * instead of being thrown. Undo does nothing, and the filename filter returned matches no names.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

final class AssemblyFileInstaller implements FileProcessor
{
    private final DotNetFramework dotNetFramework;
    private final AppLogger appLogger;

    AssemblyFileInstaller(DotNetFramework dotNetFramework, AppLogger appLogger)
    {
        this.dotNetFramework = dotNetFramework;
        this.appLogger = appLogger;
    }

    public void processFile(File file, File destinationDir, InstallFlowControlHandler handler)
            throws IOException, InterruptedException
    {
        appLogger.logMsg("Installing assembly " + file.getName());
        if ( ! dotNetFramework.installAssembly(file) )
        {
            // The message carries the file's absolute path; whether the install then continues is
            // left to the handler.
            handler.alert(InstallResourceKeys.GAC_INSTALL_ERROR_MESSAGE.getString(file.getAbsolutePath()));
        }
    }

    public void undoProcessFile(File file, File destinationDir, InstallFlowControlHandler handler)
            throws IOException, InterruptedException
    {
        // NO-OP
    }

    public FilenameFilter getFilenameFilter()
    {   
        return FileFilterUtils.falseFileFilter();
    }
}
