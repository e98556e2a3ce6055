/*
 * Removes the user's preferences folder for the current release, and only on undo; execute does
 * nothing. The preferences root comes from a native call that fills a buffer. The release name is
 * appended to that root, the path is logged, and the whole directory is deleted.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

final class DeletePreferencesCommand implements Command
{
    private final IO fileIO;
    private final AppLogger logger;

    DeletePreferencesCommand(IO fileIO, AppLogger logger)
    {
        this.fileIO = fileIO;
        this.logger = logger;
    }

    public void execute(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // Do nothing when installing a product
    }

    public void undo(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        StringBuffer preferenceDir = new StringBuffer(260);
        getPreferencesFilePath(preferenceDir);
        // For a preferences root P and release name R, the directory removed is the absolute form
        // of P/R.
        String deleteDir = new File(preferenceDir.toString(), InstutilResourceKeys.RELEASE.getString()).getAbsolutePath();
        String message = InstallResourceKeys.DELETE_PREFERENCES.getString(deleteDir);
        logger.logMsg(message);
        fileIO.deleteDirectory(new File(deleteDir));
    }

    private native void getPreferencesFilePath(StringBuffer preferenceDir);
}
