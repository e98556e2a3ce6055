/*
 * Registers the installed application with the given Registry on execute and unregisters it on
 * undo. Both steps delegate to InstallConfiguration, passing the registry, the absolute install
 * root and the logger. The command keeps only these three collaborators and no other state, so
 * execute and undo can run on the same instance.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

final class RegisterApplicationCommand implements Command {

    private final Registry registry;
    private final AppLogger appLogger;
    private final InstallConfiguration installConfiguration;

    RegisterApplicationCommand(Registry registry, AppLogger appLogger, InstallConfiguration installConfiguration) {
        this.registry = registry;
        this.appLogger = appLogger;
        this.installConfiguration = installConfiguration;
    }

    @Override
    public void execute(String cmdName, File matlabRoot, InstallFlowControlHandler flowHandler) throws IOException,
            InterruptedException {
        // The root is passed as an absolute path so the registration does not depend on the
        // current working directory.
        installConfiguration.registerApplication(registry, matlabRoot.getAbsolutePath(), appLogger);
    }

    @Override
    public void undo(String cmdName, File matlabRoot, InstallFlowControlHandler flowHandler) throws IOException,
            InterruptedException {
        // Undo passes the same absolute root as execute, so it addresses the same registration.
        installConfiguration.unRegisterApplication(registry, matlabRoot.getAbsolutePath(), appLogger);
    }
}
