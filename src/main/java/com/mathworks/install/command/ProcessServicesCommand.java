/*
 * Runs one ServiceProcessor over a fixed array of services. The handler's task state is checked
 * before each service, so a cancel takes effect between services and not in the middle of one. An
 * empty array makes both execute and undo do nothing.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;

import java.io.File;
import java.io.IOException;

/**
 * Hands each service to a {@link ServiceProcessor}; undo goes through them in reverse order.
 */
final class ProcessServicesCommand implements Command
{
    private final ServiceProcessor processor;
    private final Service[] services;

    ProcessServicesCommand(ServiceProcessor processor, Service... services)
    {
        this.processor = processor;
        // The varargs array is stored as passed, and its order decides the order of processing.
        this.services = services;
    }

    public void execute(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        for (Service service : services)
        {
            handler.checkTaskState();
            processor.processService(service, installRoot, handler);
        }
    }

    public void undo(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // Going backwards undoes the services in the reverse of the order execute handled them;
        // for services A, B, C, undo calls C, then B, then A.
        for (int i = services.length - 1; i >= 0; i--)
        {
            handler.checkTaskState();
            processor.undoProcessService(services[i], installRoot, handler);
        }
    }
}
