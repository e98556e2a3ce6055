/*
 * Execute and undo both go through run, which differ only in the switch they pass. The program
 * path is built from the arch fixed at construction, not from the installArch each call receives,
 * so one command always targets the same build of the program. The child's output is thrown away
 * and only its exit code counts. The call blocks until the process ends. A launch failure and a
 * non-zero exit take the same path: a log line and a user alert, with no exception.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

/**
 * Registers the installed program as an automation server by running it with /regserver; undo
 * runs it with /unregserver. A failure is shown to the user and does not stop the install.
 */
final class OLERegisterCommand implements Command
{
    private final String sourceDirectory;
    /**
     * Fixed when the command is created; run uses this value and ignores the installArch passed to
     * execute and undo.
     */
    private final String arch;
    private final String typeLibraryName;
    private final AppLogger appLogger;

    /**
     * The program is installRoot/sourceDirectory/arch/typeLibraryName.
     */
    OLERegisterCommand(String sourceDirectory, String arch, String typeLibraryName, AppLogger appLogger)
    {
        this.sourceDirectory = sourceDirectory;
        this.arch = arch;
        this.typeLibraryName = typeLibraryName;
        this.appLogger = appLogger;
    }

    public void execute(String installArch, File installRoot, InstallFlowControlHandler handler) throws InterruptedException
    {
        run(installRoot, "/regserver", handler);
    }

    public void undo(String installArch, File installRoot, InstallFlowControlHandler handler) throws InterruptedException
    {
        run(installRoot, "/unregserver", handler);
    }

    private void run(File installRoot, String option, InstallFlowControlHandler handler) throws InterruptedException
    {
        String program = new File(new File(new File(installRoot, sourceDirectory), arch), typeLibraryName).getAbsolutePath();
        appLogger.logMsg("Running " + program + " " + option);
        int exitCode;
        try
        {
            // Error output is merged into standard output and both are discarded, so nothing needs
            // reading and waitFor simply blocks until the process exits; an interrupt during
            // waitFor propagates as InterruptedException.
            exitCode = new ProcessBuilder(program, option).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        }
        catch (IOException e)
        {
            appLogger.logMsg("Could not run " + program + ": " + e.getMessage());
            // Minus one stands for "could not start", so the non-zero branch below logs and alerts
            // for it too; the IOException is not rethrown.
            exitCode = -1;
        }
        if (exitCode != 0)
        {
            appLogger.logMsg(program + " " + option + " failed with exit code " + exitCode);
            // Alerting instead of throwing lets the surrounding command sequence carry on after a
            // registration failure.
            handler.alert(InstallResourceKeys.MATLAB_OLE_TITLE.getString(), InstallResourceKeys.MATLAB_OLE_MESSAGE.getString(program));
        }
    }
}
