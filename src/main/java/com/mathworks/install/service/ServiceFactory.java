package com.mathworks.install.service;

/**
 * Creates the services the installer knows.
 */
public interface ServiceFactory
{
    /**
     * Each call gives a new service object for the same named service.
     */
    Service createLicenseManagerService();
}
