package com.mathworks.install.service;

import com.google.inject.AbstractModule;

/**
 * Guice module that binds the service factory.
 */
public final class ServiceModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // Unscoped, so each injection gets its own factory instance.
        bind(ServiceFactory.class).to(ServiceFactoryImpl.class);
    }
}
