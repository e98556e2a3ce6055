package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Installs each named file into the system folder through the copier it is given. Undo does
 * nothing, since shared system files stay.
 */
final class SystemFileInstaller implements FileProcessor
{
    private final FileCopier systemFolderCopier;

    SystemFileInstaller(FileCopier systemFolderCopier)
    {
        this.systemFolderCopier = systemFolderCopier;
    }

    public void processFile(File file, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // ProcessFilesCommand passes the installation root as targetDir; the copier decides where
        // the file lands.
        systemFolderCopier.processFile(file, targetDir, handler);
    }

    public void undoProcessFile(File file, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // NO-OP
    }

    /**
     * The false filter makes a listing with no names give nothing, so a command without file names
     * installs no files at all.
     */
    public FilenameFilter getFilenameFilter()
    {
        // Only named files are installed.
        return FileFilterUtils.falseFileFilter();
    }
}
