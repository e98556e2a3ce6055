/*
 * Lists the customer-facing products installed under a root by building a Guice injector for this
 * one query and asking its InstalledProductData for the installable products. Archive access,
 * extraction and installer checks are bound to stubs that open nothing, extract nothing and report
 * no admin rights, no running MATLAB and no emulation mode. Each call builds a new injector, so
 * nothing carries over between calls, and a loading failure yields an empty collection.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.util.Modules;
import com.mathworks.install.archive.Archive;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.DefaultSecurityOverrideImpl;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.ExecutorServiceManagerImpl;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.logging.AppLoggerImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Factory class to obtain a collection of {@link InstalledProduct} at a specified MATLAB root.
 *
 */
public final class InstalledProductFactory {

    private InstalledProductFactory() {
    }

    /**
     * Retrieves a collection of {@link InstalledProduct} from within the input root directory.
     * @param matlabRootPath specified root.
     * @return collection of {@link InstalledProduct} locatable within given Root.
     */
    public static Collection<InstalledProduct> getInstalledProducts(final String matlabRootPath) {
        final File matlabRootFile = new File(matlabRootPath);
        final Collection<InstalledProduct> installedProducts = new ArrayList<>();
        // The ArchiveFactory that returns null for every file is handed to InstallModule as an
        // extra module.
        final InstallModule installModule = new InstallModule(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ArchiveFactory.class).toInstance(new ArchiveFactory() {
                    @Override
                    public Archive createArchive(File archiveFile) throws IOException {
                        return null;
                    }
                });
            }
        });
        // Modules.override makes the bindings below win over InstallModule's wherever both bind
        // the same type.
        final Injector injector = Guice.createInjector(Modules.override(installModule).with(new AbstractModule() {
            @Override
            protected void configure() {
                // One ExecutorServiceManagerImpl instance per injector.
                bind(ExecutorServiceManager.class).to(ExecutorServiceManagerImpl.class).in(Scopes.SINGLETON);
                bind(AppLogger.class).toInstance(new AppLoggerImpl());
                bind(SecurityOverride.class).toInstance(new DefaultSecurityOverrideImpl());
                bind(ArchiveInputStreamExtractor.class).toInstance(new ArchiveInputStreamExtractor() {
                    @Override
                    public void extract(InputStream inputStream, File installRoot, InstallFlowControlHandler flowHandler,
                        InstallStatusObserver... observers) throws IOException, InterruptedException {

                    }
                });
                bind(InstallerRequirements.class).toInstance(new InstallerRequirements() {
                    @Override
                    public boolean userIsAdmin() {
                        return false;
                    }

                    @Override
                    public boolean anyMatlabRunning() {
                        return false;
                    }

                    @Override
                    public boolean isRunningInEmulationMode() {
                        return false;
                    }
                });
            }

            // The Machine is built from the root path when requested; a JNIException here surfaces
            // through Guice at the point something needs a Machine.
            @Provides
            Machine providesMachine() throws JNIException {
                return new MachineInfo(matlabRootFile.getAbsolutePath());
            }
        }));

        final InstalledProductData installedProductData = injector.getInstance(InstalledProductData.class);

        // getInstallableProds returns null when loading fails; the result is then empty.
        final InstallableProduct[] installableProducts = installedProductData.getInstallableProds(matlabRootFile);
        if (installableProducts == null) {
            return installedProducts;
        }
        for (InstallableProduct product : installableProducts) {
            // Products that are not customer-facing are left out of the result.
            if (product.isCustomerFacing()) {
                installedProducts.add(new InstalledProduct(product));
            }
        }

        return installedProducts;
    }
}
