package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

/**
 * One step of an install, run after or before the components are installed. Uninstalling runs
 * undo with the same arguments that install gave execute.
 */
public interface Command {
    /**
     * @param arch        the architecture being installed
     * @param installRoot the installation folder
     */
    void execute(String arch, File installRoot, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException;

    /**
     * Receives the arguments that execute had, so it can find what execute made.
     */
    void undo(String arch, File installRoot, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException;
}
