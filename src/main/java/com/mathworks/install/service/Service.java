package com.mathworks.install.service;

import java.io.File;
import java.io.IOException;

/**
 * A background service of the operating system that the installer installs, stops and removes.
 */
public interface Service
{
    String getName();

    /**
     * Processors check this before stop and remove, and skip or alert on a missing service.
     */
    boolean isInstalled() throws IOException, InterruptedException;

    /**
     * Installs the service to start with the machine.
     *
     * @param account the account it runs under; null for the system account
     */
    void install(File installRoot, String account) throws IOException, InterruptedException;

    /**
     * @return true if the service stopped
     */
    boolean stop() throws IOException, InterruptedException;

    /**
     * Unlike stop, a failure here is thrown as IOException, not returned.
     */
    void remove() throws IOException, InterruptedException;
}
