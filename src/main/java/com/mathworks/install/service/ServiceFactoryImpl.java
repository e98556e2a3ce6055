/*
 * Guice injects the ProcessExecutor, and every service built here uses it to run sc.exe. Each call
 * returns a new WindowsService under the fixed name below. The program path inside it is only
 * resolved against the installation root later, when install is called.
 */
package com.mathworks.install.service;

import com.google.inject.Inject;
import com.mathworks.instutil.ProcessExecutor;

/**
 * Creates services driven through the Windows service control program.
 */
final class ServiceFactoryImpl implements ServiceFactory
{
    static final String LICENSE_MANAGER_NAME = "LicenseManager";
    /**
     * Relative to the installation root.
     */
    static final String LICENSE_MANAGER_PROGRAM = "etc/lmgrd.exe";

    private final ProcessExecutor processExecutor;

    @Inject
    ServiceFactoryImpl(ProcessExecutor processExecutor)
    {
        this.processExecutor = processExecutor;
    }

    public Service createLicenseManagerService()
    {
        return new WindowsService(LICENSE_MANAGER_NAME, LICENSE_MANAGER_PROGRAM, processExecutor);
    }
}
