package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Registers and unregisters .dll and .ocx files by running regsvr32 silently, with a timeout that
 * grows on each retry the user accepts.
 */
final class DllRegisterer implements FileProcessor
{
    // If registration times out, add 5 seconds to timeout value each time we retry.
    static final long REGISTER_TIMEOUT = 60000;
    /**
     * For example, the first run waits 60000 ms, the first retry 65000 ms and the second retry
     * 70000 ms.
     */
    static final long REGISTER_RETRY_INCREMENT = 5000;

    private final ProcessExecutor processExecutor;
    private ExecutorService executorService;
    private final SystemDirectoryProvider systemDirectoryProvider;
    private static final String REGSVR32_EXE = "regsvr32.exe";
    private final AppLogger appLogger;

    DllRegisterer(ProcessExecutor processExecutor, ExecutorService executorService, SystemDirectoryProvider systemDirectoryProvider, AppLogger appLogger)
    {
        this.processExecutor = processExecutor;
        this.executorService = executorService;
        this.systemDirectoryProvider = systemDirectoryProvider;
        this.appLogger = appLogger;
    }

    public void processFile(File fileToRegister, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        appLogger.logMsg("Registering " + fileToRegister.getName());
        registerDll(fileToRegister, handler);
    }

    /** Execute the platform-specific register dll command.
     *
     * @param fileToRegister The name of the file to register
     * @param handler User-dismissable error handler
     * @param commands Additional command args
     * @throws java.io.IOException for I/O errors (e.g. failure to start process)
     * @throws InterruptedException for errors while waiting for, or interrupting, a process
     */
    private void registerDll(File fileToRegister, InstallFlowControlHandler handler, String... commands) throws IOException, InterruptedException
    {
        Collection<String> command = new ArrayList<String>();
        buildRegisterDllCommand(command);
        // Extra switches such as "/u" go after "/s" and before the file path. For example:
        // regsvr32.exe /s /u "C:\x.dll".
        command.addAll(Arrays.asList(commands));
        // surround the path with quotes
        command.add('"' + fileToRegister.getAbsolutePath() + '"');
        executeRegisterDllCommand(command, REGISTER_TIMEOUT, handler);
    }

    public void undoProcessFile(File fileToUnregister, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        unregisterDll(fileToUnregister, handler);
    }

    private void unregisterDll(File fileToUnregister, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        appLogger.logMsg("UnRegistering " + fileToUnregister.getName());
        // "/u" makes regsvr32 unregister the file, reusing the registration path and its timeout
        // handling.
        registerDll(fileToUnregister, handler, "/u");
    }

    public FilenameFilter getFilenameFilter()
    {
        return FileFilterUtils.orFileFilter(FileFilterUtils.suffixFileFilter(".ocx"), FileFilterUtils.suffixFileFilter(".dll"));
    }

    private void buildRegisterDllCommand(Collection<String> command)
    {
        command.add(new File(systemDirectoryProvider.getSystemDirectory(), REGSVR32_EXE).getAbsolutePath());
        // pass "/s" here to tell regsvr32 to run silent - otherwise it will pop up a dialog box
        command.add("/s");
    }

    private void executeRegisterDllCommand(Collection<String> commandList, long timeoutValue, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        try
        {
            String command = Arrays.toString(commandList.toArray());
            appLogger.logMsg("Running " + command);

            String[] commandArray = commandList.toArray(new String[commandList.size()]);
            // Throws TimeoutException if regsvr32 runs past timeoutValue ms, and
            // ExecutionException if it fails to run.
            int exitCode = processExecutor.runtimeExecWithTimeout(commandArray, timeoutValue, executorService);
            if (exitCode != 0)
            {
                // a non-zero exit code is ignored
            }
        }
        catch (TimeoutException timeoutException)
        {
            // A retry happens only if the handler asks for one. Otherwise the timeout is dropped
            // and processing continues.
            if (handler.shouldRetry(InstallResourceKeys.DLL_REGISTRATION_TIMEOUT_TITLE.getString(), InstallResourceKeys.DLL_REGISTRATION_TIMEOUT_MESSAGE.getString(timeoutException.getMessage()), timeoutException))
            {
                // Retries recursively with the same arguments, and each retry adds another 5000 ms
                // to the wait.
                executeRegisterDllCommand(commandList, timeoutValue + REGISTER_RETRY_INCREMENT, handler);
            }
        }
        catch (ExecutionException exception)
        {
            // Execution failures go to the handler instead of being thrown, so the caller decides
            // whether the install stops.
            handler.exception(exception);
        }
    }
}
