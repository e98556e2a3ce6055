package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.service.Service;

import java.io.File;
import java.io.IOException;

/**
 * Stops each service, and tells the user when it is missing or does not stop. Undo does nothing.
 */
final class StopServiceProcessor implements ServiceProcessor
{
    public void processService(Service service, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // Neither a missing service nor a failed stop throws; each only alerts, so the step
        // carries on.
        if (!service.isInstalled())
        {
            handler.alert(InstallResourceKeys.SERVICE_ERROR_NOT_FOUND.getString(service.getName()));
        }
        else if (!service.stop())
        {
            handler.alert(InstallResourceKeys.SERVICE_ERROR_NOT_STOPPED.getString(service.getName()));
        }
    }

    public void undoProcessService(Service service, File installRoot, InstallFlowControlHandler handler)
    {
        // NO-OP
    }
}
