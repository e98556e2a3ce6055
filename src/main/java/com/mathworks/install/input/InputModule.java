/*
 * Binds the input file factory to its implementation and builds the component source factory.
 * Guice must be able to supply the Properties, extractor and IO arguments.
 */
package com.mathworks.install.input;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.instutil.IO;

import java.util.Properties;

/** Guice module to provide the dependencies to the installer. */
public final class InputModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(InstallationInputFileFactory.class).to(InstallationInputFileFactoryImpl.class);
    }

    @Provides
    static ComponentSourceFactory provideComponentSourceFactory(Properties properties,
                                                                ArchiveInputStreamExtractor archiveInputStreamExtractor,
                                                                IO io) {
        // getProperty returns null when no root property is set, and that null is passed on
        // unchanged.
        final String rootName = properties.getProperty("root");
        return new ComponentSourceFactoryImpl(archiveInputStreamExtractor, io, rootName);
    }
}
