package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;

/**
 * An option of one of the built-in types; these run the commands CommandContainerImpl makes for
 * their type, so they have no commands of their own.
 */
public final class InstallOptionImpl implements InstallOption {
    /**
     * One shared array; since it has no elements, no caller can change it.
     */
    private static final Command[] NO_COMMANDS = new Command[]{};

    /**
     * The context can change after construction; selection and type are fixed.
     */
    private String context;
    private final boolean selected;
    private final InstallOptionType type;

    public InstallOptionImpl(String context, boolean selected, InstallOptionType type) {
        this.context = context;
        this.selected = selected;
        this.type = type;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public boolean isSelected() {
        return selected;
    }

    public InstallOptionType getType() {
        return type;
    }

    /**
     * Always empty, whatever the type, CUSTOM included.
     */
    public Command[] getCommands(CommandFactory commandFactory, ServiceFactory serviceFactory) {
        return NO_COMMANDS;
    }
}
