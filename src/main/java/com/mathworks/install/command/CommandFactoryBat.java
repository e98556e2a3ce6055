package com.mathworks.install.command;

import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;

final class CommandFactoryBat extends AbstractNonWindowsCommandFactory
{
    /**
     * Both platform-specific commands do nothing here, so this factory only writes the license
     * file, saves the configuration and generates the classpath.
     */
    CommandFactoryBat(FilePermissions filePermissionsUtil, Machine machine, IO io)
    {
        super(filePermissionsUtil, machine,io);
    }

    /**
     * Installing the License Manager service is not supported here.
     *
     * @return a NoOpCommand
     */
    public Command createInstallLicenseManagerServiceCommand(InstallOption licenseManagerFileOption, Service service)
    {
        return new NoOpCommand();
    }

    /**
     * Creating a symbolic link is not supported here.
     *
     * @return a NoOpCommand
     */
    public Command createSymbolicLinkCommand(InstallOption option, String fileName)
    {
        return new NoOpCommand();
    }

}
