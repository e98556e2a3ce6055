package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;

/**
 * An option of an install or uninstall, such as a shortcut or a licence file. The context is the
 * option's own data: a file extension, a user name, a folder or a licence text.
 */
public interface InstallOption {
    /**
     * What the context means depends on the type. setContext lets it be filled in after the option
     * is made.
     */
    String getContext();

    void setContext(String context);

    boolean isSelected();

    InstallOptionType getType();

    /**
     * @return the commands of a {@link InstallOptionType#CUSTOM} option
     */
    Command[] getCommands(CommandFactory commandFactory, ServiceFactory serviceFactory);
}
