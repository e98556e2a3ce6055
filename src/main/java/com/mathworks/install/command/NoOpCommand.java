package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;

/**
 * Does nothing on execute or undo; stands for a step a platform does not have.
 */
final class NoOpCommand implements Command {
    /**
     * Never checks the task state, so it cannot be cancelled and throws nothing.
     */
    public void execute(String arch, File installRoot, InstallFlowControlHandler flowControlHandler) {
    }

    public void undo(String arch, File installRoot, InstallFlowControlHandler flowControlHandler) {
    }
}
