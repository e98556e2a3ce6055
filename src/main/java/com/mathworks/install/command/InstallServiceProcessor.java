package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;

import java.io.File;
import java.io.IOException;

/**
 * Installs each service under the account {@link #getAccount} names. Undo stops and removes it.
 */
class InstallServiceProcessor implements ServiceProcessor
{
    public void processService(Service service, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // The account comes only from getAccount, so a subclass overrides that alone; null
        // installs under the system account.
        service.install(installRoot, getAccount());
    }

    public void undoProcessService(Service service, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // Undo is a full removal: the service is stopped and removed if installed, and left alone
        // otherwise.
        new RemoveServiceProcessor().processService(service, installRoot, handler);
    }

    /**
     * @return the account the service runs under; null for the system account
     */
    String getAccount()
    {
        return null;
    }
}
