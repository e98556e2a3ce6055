package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;

import java.io.File;
import java.io.IOException;

/**
 * Acts on one service at a time for a {@link ProcessServicesCommand}, and undoes that action.
 */
interface ServiceProcessor
{
    void processService(Service service, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException;

    /**
     * Called by ProcessServicesCommand in reverse service order; may do nothing when the action is
     * not undone.
     */
    void undoProcessService(Service service, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException;
}
