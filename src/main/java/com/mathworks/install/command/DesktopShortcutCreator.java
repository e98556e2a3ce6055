/*
 * Creates and removes one desktop shortcut for the file that ProcessFilesCommand passes in,
 * leaving the platform work to a DesktopShortcuts implementation. Undo deletes the shortcut only
 * if it still points at the same file, comparing paths case-insensitively, so a shortcut of that
 * name aimed elsewhere is left alone.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

final class DesktopShortcutCreator implements FileProcessor
{
    private final String shortcutName;
    private final AppLogger theLogger;
    private String appRelease;
    private final DesktopShortcuts desktopShortcuts;

    DesktopShortcutCreator(String shortcutName, String appRelease, AppLogger theLogger, DesktopShortcuts desktopShortcuts)
    {
        this.shortcutName = shortcutName;
        this.theLogger = theLogger;
        this.appRelease = appRelease;
        this.desktopShortcuts = desktopShortcuts;
    }

    public void processFile(File sourceFile, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        theLogger.logMsg("Creating desktop shortcut");
        theLogger.debugMsg("Filename: " + sourceFile.getAbsolutePath() + "; shortcut name: " + shortcutName);
        desktopShortcuts.createShortcutOnDesktop(sourceFile, shortcutName, appRelease);
    }

    public void undoProcessFile(File sourceFile, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        File desktopFolder = desktopShortcuts.getDesktopFolder();
        // shortcutName is used as the file name, so it must already include its extension; the
        // Windows factory appends ".lnk".
        File shortcutFile = new File(desktopFolder, shortcutName);

        String oleTargetPath = desktopShortcuts.getShortcutTargetPath(shortcutFile);
        theLogger.logMsg("Found Desktop shortcut target path : " + oleTargetPath);

        // A null target skips deletion without an error.
        if (oleTargetPath != null)
        {
            if (sourceFile.getAbsolutePath().equalsIgnoreCase(oleTargetPath))
            {
                theLogger.logMsg("Deleting desktop shortcut");
                shortcutFile.delete();
                theLogger.logMsg("Deleted target: " + sourceFile.getAbsolutePath() + "; location: " + shortcutFile.getAbsolutePath());
            }
        }
    }

    public FilenameFilter getFilenameFilter()
    {
        // Only regular files are passed on; directories are skipped.
        return FileFilterUtils.fileFileFilter();
    }
}
