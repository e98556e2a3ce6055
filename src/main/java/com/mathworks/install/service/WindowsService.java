package com.mathworks.install.service;

import com.mathworks.instutil.ProcessExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * A service driven through the Windows service control program, sc.exe. Each argument is its own
 * array element; sc expects an option such as "binPath=" and its value as two arguments.
 */
final class WindowsService implements Service
{
    private static final String SC_EXE = "sc.exe";

    private final String name;
    private final String program;
    private final ProcessExecutor processExecutor;

    /**
     * @param program the service's program, relative to the installation root
     */
    WindowsService(String name, String program, ProcessExecutor processExecutor)
    {
        this.name = name;
        this.program = program;
        this.processExecutor = processExecutor;
    }

    public String getName()
    {
        return name;
    }

    public boolean isInstalled() throws IOException
    {
        // Any nonzero exit from sc query counts as not installed.
        return run(SC_EXE, "query", name) == 0;
    }

    public void install(File installRoot, String account) throws IOException
    {
        // Quoted, so that a path with spaces is taken as one program path.
        String binPath = '"' + new File(installRoot, program).getAbsolutePath() + '"';
        // Without an account, obj= is left out and sc uses its default, the LocalSystem account;
        // start= auto starts the service at boot.
        int exitCode = account == null
                ? run(SC_EXE, "create", name, "binPath=", binPath, "start=", "auto")
                : run(SC_EXE, "create", name, "binPath=", binPath, "start=", "auto", "obj=", account);
        if (exitCode != 0)
        {
            throw new IOException("Could not install service " + name + ": sc exited with " + exitCode);
        }
    }

    public boolean stop() throws IOException
    {
        // Any nonzero exit from sc stop gives false, not an exception.
        return run(SC_EXE, "stop", name) == 0;
    }

    public void remove() throws IOException
    {
        int exitCode = run(SC_EXE, "delete", name);
        if (exitCode != 0)
        {
            throw new IOException("Could not remove service " + name + ": sc exited with " + exitCode);
        }
    }

    private int run(String... command) throws IOException
    {
        try
        {
            // A timeout becomes an IOException, so callers handle one failure type; the exit code
            // is returned untouched.
            return processExecutor.executeWithTimeout(command);
        }
        catch (TimeoutException e)
        {
            throw new IOException(e);
        }
    }
}
