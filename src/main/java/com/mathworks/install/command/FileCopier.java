/*
 * Copies single files into a folder found from the installation root, and deletes the same copies
 * on undo. Both directions compute the copy's path the same way, so undo needs the same resolver
 * and installation root that install used.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Copies each file, keeping its name, into the folder the target resolver finds from the
 * installation root. Undo deletes the copy.
 */
final class FileCopier implements FileProcessor
{
    private final IO io;
    private final DirectoryResolver targetResolver;
    private final FilenameFilter filter;
    /**
     * Receives only the log messages for each copy and each delete.
     */
    private final AppLogger appLogger;

    /**
     * Copies every regular file when no file is named.
     */
    FileCopier(IO io, DirectoryResolver targetResolver, AppLogger appLogger)
    {
        // The default filter accepts regular files and rejects folders, so subfolders of the
        // source folder are not copied.
        this(io, targetResolver, FileFilterUtils.fileFileFilter(), appLogger);
    }

    FileCopier(IO io, DirectoryResolver targetResolver, FilenameFilter filter, AppLogger appLogger)
    {
        this.io = io;
        this.targetResolver = targetResolver;
        this.filter = filter;
        this.appLogger = appLogger;
    }

    public void processFile(File file, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // For example, source /media/lib/a.dll, with a resolver that gives <root>/bin, yields
        // <root>/bin/a.dll.
        File copy = getCopy(file, targetDir);
        appLogger.logMsg("Copying " + file.getAbsolutePath() + " to " + copy.getAbsolutePath());
        io.copyFile(file, copy);
    }

    public void undoProcessFile(File file, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // The copy's path is found again instead of being remembered, so undo works on a
        // FileCopier that never ran processFile.
        File copy = getCopy(file, targetDir);
        appLogger.logMsg("Deleting " + copy.getAbsolutePath());
        io.deleteFile(copy);
    }

    public FilenameFilter getFilenameFilter()
    {
        return filter;
    }

    private File getCopy(File file, File targetDir)
    {
        return new File(targetResolver.resolveDirectory(targetDir), file.getName());
    }
}
