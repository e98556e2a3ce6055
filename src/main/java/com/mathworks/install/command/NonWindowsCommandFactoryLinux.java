package com.mathworks.install.command;

import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.logging.AppLogger;

/**
 * Create appropriate Commands for the GLNX installer.
 */
final class NonWindowsCommandFactoryLinux extends AbstractNonWindowsCommandFactory {
    private final IO myIO;
    private AppLogger myAppLogger;

    /**
     * The logger is kept only to pass on to the symbolic link command.
     */
    NonWindowsCommandFactoryLinux(final FilePermissions fp, final Machine myMachine, final IO myIO, final AppLogger appLogger) {
        super(fp, myMachine, myIO);
        this.myIO = myIO;
        this.myAppLogger = appLogger;
    }

    /**
     * On Linux, the Lmgr service-based autostart is not installed.
     */
    @Override
    public Command createInstallLicenseManagerServiceCommand(final InstallOption option, final Service service) {
        // Kept as a command, not null, so callers can run it without a platform check.
        return new NoOpCommand();
    }

    /**
     * Create the command that creates symbolic links for the installation.
     */
    @Override
    public Command createSymbolicLinkCommand(InstallOption installOption, String fileName) {
        // Links are created on Linux; the Mac factory returns a no-op here instead.
        return new LinuxSymbolicLinkCommand(myIO, fileName, installOption, myAppLogger);
    }
}
