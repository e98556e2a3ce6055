/*
 * Supplies the macOS versions of the platform commands. The license-manager service command is the
 * real startup-item installer, built from the IO and FilePermissions this factory keeps.
 * Symbolic-link creation gets a NoOpCommand here, the reverse of the Linux factory, which makes
 * links but skips the service.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;

/**
 * Create appropriate Commands for the MacOS installer.
 * 
 */
final class NonWindowsCommandFactoryMac extends AbstractNonWindowsCommandFactory {
    /**
     * Kept with io so that each command created below receives the same collaborators the factory
     * was built with.
     */
    private final FilePermissions fp;
    private final IO io;

    NonWindowsCommandFactoryMac(final FilePermissions fp, final Machine myMachine, final IO io) {
        super(fp, myMachine, io);
        this.fp = fp;
        this.io = io;
    }

    /**
     * Create and return a command which will install the Lmgr startup item.
     */
	@Override
	public Command createInstallLicenseManagerServiceCommand(InstallOption installOption, Service service) {
		// A new command is built on every call, and the service argument is not used on this
		// platform.
		return new InstallLicenseManagerServiceCommandMac(installOption, io, fp);
	}

    @Override
    public Command createSymbolicLinkCommand(final InstallOption option, final String fileName) {
        return new NoOpCommand();
    }
}
