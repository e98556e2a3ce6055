/*
 * Creates one named Start Menu shortcut for each file that processFile receives and removes it in
 * undoProcessFile. All platform work is delegated to StartMenuShortcuts. The shortcut always sits
 * in applicationFolderName under the Start Menu folder, and the location argument is not used by
 * either step. Removal happens only when the existing shortcut points at the same target. After
 * removal, the now-unneeded folders are cleaned up through IO, stopping at the Start Menu folder.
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
 * Create and delete shortcuts in the Start Menu
 */
final class StartMenuShortcutCreator implements FileProcessor {

    private final String shortcutName;
	private final String applicationFolderName;
    private String appRelease;
    private final AppLogger theLogger;
    private final IO io;
    private final StartMenuShortcuts startMenuShortcuts;

    StartMenuShortcutCreator(String shortcutName, String applicationFolderName, String appRelease, AppLogger theLogger, IO io, StartMenuShortcuts startMenuShortcuts) {
        this.shortcutName = shortcutName;
		this.applicationFolderName = applicationFolderName;
        this.appRelease = appRelease;
        this.theLogger = theLogger;
        this.io = io;
        this.startMenuShortcuts = startMenuShortcuts;
    }

    @Override
    public void processFile(File target, File location, InstallFlowControlHandler flowHandler) throws IOException,
            InterruptedException {
        theLogger.logMsg("Creating Start Menu shortcut: " + shortcutName);
        theLogger.debugMsg("target: " + target.getAbsolutePath() + "; location: " + applicationFolderName + " ;shortcut name: " + shortcutName);
        // appRelease is handed straight through; how it shapes the shortcut is decided by
        // StartMenuShortcuts.
        startMenuShortcuts.createShortcutInStartMenuFolder(target, shortcutName, applicationFolderName, appRelease);
    }

    @Override
    public void undoProcessFile(File target, File location, InstallFlowControlHandler flowHandler) throws IOException,
            InterruptedException {
        // Undo rebuilds the path from the same shortcut name and folder that processFile used, so
        // it looks for exactly the shortcut created for this target.
        deleteStartMenuShortcut(shortcutName, applicationFolderName, target);
    }

    /*
     * Deletes the shortcut if it points to the target, then removes its folder and parents
     * up to the Start Menu folder.
     */
    private void deleteStartMenuShortcut(String shortcutFile, String parent, File target) throws IOException {
        // This folder is both the base of the shortcut path and the boundary at which parent
        // cleanup stops.
        File allUsersStartMenuDir = startMenuShortcuts.getStartMenuFolder();
        File parentDir = new File(allUsersStartMenuDir, parent);

        // Find the shortcut
        File shortcut = new File(parentDir, shortcutFile);
        // A null target means there is no readable shortcut, and the method then does nothing.
        String shortcutTarget = startMenuShortcuts.getShortcutTargetPath(shortcut);
        theLogger.logMsg("Found Start Menu shortcut target path: " + shortcutTarget);

        // If there is a shortcut by that name, and pointing to the right place, delete it
        if (shortcutTarget != null && target.getAbsolutePath().equalsIgnoreCase(shortcutTarget)) {
            theLogger.logMsg("Deleting start menu shortcut");
            // The boolean result of delete is not checked, so folder cleanup below runs either
            // way.
            shortcut.delete();
            
            theLogger.logMsg("deleted target: " + target.getAbsolutePath() +  "; location: " + parentDir.getAbsolutePath());

            // If the containing folder != allUsersStartMenuDir then clean it and its parents
            if (!allUsersStartMenuDir.equals(parentDir)) {
                io.recursivelyDeleteFileAndParents(parentDir, allUsersStartMenuDir);
            }
        }
    }

    @Override
    public FilenameFilter getFilenameFilter() {
        // Accepts only entries that are files, so directories are never given shortcuts.
        return FileFilterUtils.fileFileFilter();
    }
}
