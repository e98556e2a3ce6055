/*
 * Creates loaded InstalledProductData for a given root. Each call builds a new
 * InstalledProductDataImpl from the injected parser factory, executor, platform and IO plus a
 * fresh version object, then loads it before returning.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

final class InstalledProductDataFactoryImpl implements InstalledProductDataFactory
{

    private final XMLParserFactory xmlParserFactory;
    /**
     * This executor is handed to every instance the factory creates; InstallModule's provider
     * supplies the multi-threaded one.
     */
    private final ExecutorService executorService;
    private final Platform platform;
    private final InstallConfiguration installConfiguration;
    private final IO io;

    @Inject
    InstalledProductDataFactoryImpl(XMLParserFactory xmlParserFactory, ExecutorService executorService, Platform platform,
                                    InstallConfiguration installConfiguration, IO io)
    {
        this.xmlParserFactory = xmlParserFactory;
        this.executorService = executorService;
        this.platform = platform;
        this.installConfiguration = installConfiguration;
        this.io = io;
    }

    @Override
    public InstalledProductData createInstalledProductData(File matlabRoot, ProductContainer productContainer, ComponentContainer componentContainer) throws IOException, ExecutionException, XMLParseException, InterruptedException
    {
        final InstalledProductData installedProductData =  new InstalledProductDataImpl(productContainer, componentContainer, xmlParserFactory, executorService, platform,
                createInstalledProductDataVersion(), io);
        // Loading happens before the return, so callers only receive a populated instance. Any
        // loading failure propagates, and the half-built object is dropped.
        installedProductData.loadAllData(matlabRoot);
        return installedProductData;
    }

    @Override
    public InstalledProductDataVersion createInstalledProductDataVersion()
    {
        // Returns a new version object on every call, each built from the same injected
        // configuration.
        return new InstalledProductDataVersionImpl(installConfiguration);
    }
}
