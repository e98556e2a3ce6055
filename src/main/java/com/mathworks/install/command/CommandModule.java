/*
 * Wires the command package into Guice: it binds the process, registry and .NET implementations
 * and provides the CommandFactory. The "bat" system property is checked before the platform, so
 * bat=true returns the bat factory even on Windows. Otherwise Windows, then Mac, is chosen, and
 * Linux covers every other platform.
 */
package com.mathworks.install.command;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.RegistryImpl;
import com.mathworks.instutil.logging.AppLogger;

import java.util.Properties;

public final class CommandModule extends AbstractModule
{
    private static final String FALSE = "false";

    @Override
    protected void configure()
    {
        bind(ProcessExecutor.class).to(ProcessExecutorImpl.class);
        bind(Registry.class).to(RegistryImpl.class);
        // Singleton, so every command shares one DotNetFramework; the other two bindings carry no
        // scope.
        bind(DotNetFramework.class).to(DotNetFrameworkImpl.class).in(Scopes.SINGLETON);
    }

    @Provides
    static CommandFactory provideCommandFactory(Platform platform,
                                                ProcessExecutor processExecutor,
                                                ExecutorServiceManager executorServiceManager,
                                                IO io,
                                                Registry registry,
                                                DotNetFramework dotNetFramework,
                                                AppLogger appLogger,
                                                Properties systemProperties,
                                                FilePermissions filePermissions,
                                                Machine machine,
                                                InstallConfiguration installConfiguration)
    {
        // Boolean.valueOf is true only for "true" in any letter case, and a missing property
        // defaults to "false". For example, "TRUE" picks the bat factory, while "yes" falls
        // through to the platform checks.
        if (Boolean.valueOf(systemProperties.getProperty("bat", FALSE)))
        {
            return new CommandFactoryBat(filePermissions, machine, io);
        }
        else if (platform.isWindows())
        {
            // The Windows factory gets the multi-threaded executor, which its DLL registration
            // uses for timed process runs.
            return new CommandFactoryWindows(processExecutor, executorServiceManager.getMultiThreadedExecutorService(), io, registry, dotNetFramework, appLogger, filePermissions, machine, platform, installConfiguration);
        }
        else if (platform.isMac())
        {
            return new NonWindowsCommandFactoryMac(filePermissions, machine, io);
        }
        else
        {
            return new NonWindowsCommandFactoryLinux(filePermissions, machine, io, appLogger);
        }
    }
}
