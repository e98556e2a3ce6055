package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Stand-in for the Windows service that installs shared files into the system folder, which this
 * machine does not have: it only logs that each file is handed to the system. Undo does nothing,
 * since shared system files stay.
 */
final class SystemFileInstaller implements FileProcessor
{
    private final AppLogger appLogger;

    SystemFileInstaller(AppLogger appLogger)
    {
        this.appLogger = appLogger;
    }

    public void processFile(File file, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        appLogger.logMsg("Handing " + file.getAbsolutePath() + " to the system for installation");
    }

    public void undoProcessFile(File file, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // NO-OP
    }

    public FilenameFilter getFilenameFilter()
    {
        // Only named files are installed.
        return FileFilterUtils.falseFileFilter();
    }
}
