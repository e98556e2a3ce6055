package com.mathworks.install;

import com.mathworks.install.command.Command;

/**
 * Gives the commands to run around installing and uninstalling products.
 */
interface CommandContainer {
    /**
     * Pre-install commands take no options, unlike the other three.
     */
    Command[] getPreInstallCommands(InstallableProduct... products);

    Command[] getPostInstallCommands(InstallOption[] options, InstallableProduct... products);

    Command[] getPreUninstallCommands(InstallOption[] options, InstallableProduct... products);

    Command[] getPostUninstallCommands(InstallOption[] options, InstallableProduct... products);
}
