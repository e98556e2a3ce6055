/*
 * Runs a group of commands only when the assembly framework is present. When it is absent, execute
 * reports the missing framework version to the error handler and skips the whole group without
 * throwing. Undo runs only if the framework is present at that time, and undoes the commands last
 * to first.
 */
package com.mathworks.install.command;

import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;

import java.io.File;
import java.io.IOException;

/**
 * Runs the assembly commands only when the assembly framework is available; otherwise tells the
 * error handler which framework version is needed. Undo runs them in reverse order.
 */
final class AssemblyFrameworkCommand implements Command
{
    private final DotNetFramework dotNetFramework;
    private final String frameworkVersion;
    private final CommandErrorHandler errorHandler;
    private final Command[] commands;

    AssemblyFrameworkCommand(DotNetFramework dotNetFramework, String frameworkVersion, CommandErrorHandler errorHandler, Command... commands)
    {
        this.dotNetFramework = dotNetFramework;
        this.frameworkVersion = frameworkVersion;
        this.errorHandler = errorHandler;
        // The varargs array is stored as given, not copied.
        this.commands = commands;
    }

    public void execute(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        if (!dotNetFramework.isAssemblyFrameworkAvailable())
        {
            errorHandler.handleError(InstallResourceKeys.DOT_NET_BUILDER_ERROR_MESSAGE.getString(frameworkVersion));
            // Returns normally, so the rest of the install goes on without these commands.
            return;
        }
        // The commands run in array order, and an exception from one of them stops the rest.
        for (Command command : commands)
        {
            command.execute(arch, installRoot, handler);
        }
    }

    public void undo(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // Checked again at undo time; if the framework is gone, nothing is undone and the error
        // handler is not told.
        if (dotNetFramework.isAssemblyFrameworkAvailable())
        {
            // Reverse order, so a command that relies on an earlier one is undone before that
            // earlier one.
            for (int i = commands.length - 1; i >= 0; i--)
            {
                commands[i].undo(arch, installRoot, handler);
            }
        }
    }
}
