/*
 * A service that is not installed is skipped with no alert. For an installed one, the result of
 * stop is ignored, so remove is always tried next, and a failing remove surfaces as an
 * IOException.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;

import java.io.File;
import java.io.IOException;

/**
 * Stops and removes each installed service. Undo does nothing.
 */
final class RemoveServiceProcessor implements ServiceProcessor
{
    public void processService(Service service, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        if (service.isInstalled())
        {
            service.stop();
            service.remove();
        }
    }

    public void undoProcessService(Service service, File installRoot, InstallFlowControlHandler handler)
    {
        // NO-OP
    }
}
