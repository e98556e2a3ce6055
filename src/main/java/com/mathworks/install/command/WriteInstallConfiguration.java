package com.mathworks.install.command;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

/**
 * Saves the install configuration into the installation root. Undo does nothing: the saved
 * record goes with the folder's other records.
 */
final class WriteInstallConfiguration implements Command
{
    private final InstallConfigurationPersistence persistence;
    private final InstallConfiguration configuration;

    WriteInstallConfiguration(InstallConfigurationPersistence persistence, InstallConfiguration configuration)
    {
        this.persistence = persistence;
        this.configuration = configuration;
    }

    public void execute(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException
    {
        // Saves into the root it is given, so each installation gets its own record; an
        // IOException from saving fails the step.
        persistence.save(installRoot, configuration);
    }

    /**
     * Never throws, so undoing this step cannot fail.
     */
    public void undo(String arch, File installRoot, InstallFlowControlHandler handler)
    {
    }
}
