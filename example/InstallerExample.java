/*
 * Wires the install library with Guice, reads the archives of the folder given as the first
 * argument, then reports four things through the library: the products on offer for this machine's
 * architecture, the outcome of a key check, the default installation folder and, when a second
 * argument is given, the products installed there. InstallModule supplies the library's own
 * bindings, and the anonymous module adds the ones a host program must provide. Every later object
 * comes from the one injector, so they share the instances bound here. Archive reading must be
 * started and then finished before the product container is asked for products.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Scopes;
import com.mathworks.instutil.DefaultSecurityOverrideImpl;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.ExecutorServiceManagerImpl;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.logging.AppLoggerImpl;

import java.io.File;
import java.util.Properties;

/**
 * Reads the installation archives of a folder and prints the products on offer, shows the key
 * check refusing a key, prints the default installation folder and lists the products installed
 * in a folder. Arguments: the archive folder, the installed folder, and optionally a key.
 */
public final class InstallerExample {
    public static void main(String[] args) throws Exception {
        // args[0] is required; with no arguments, main fails with ArrayIndexOutOfBoundsException
        // before anything is read.
        final File archiveFolder = new File(args[0]);
        final Properties properties = new Properties();
        // The absolute archive path is stored under "root" in the Properties instance bound below,
        // so every class injected with Properties sees it.
        properties.setProperty("root", archiveFolder.getAbsolutePath());
        final Injector injector = Guice.createInjector(new InstallModule(), new AbstractModule() {
            @Override
            protected void configure() {
                // What the program that uses the library binds.
                bind(ExecutorServiceManager.class).to(ExecutorServiceManagerImpl.class).in(Scopes.SINGLETON);
                bind(AppLogger.class).toInstance(new AppLoggerImpl());
                bind(SecurityOverride.class).toInstance(new DefaultSecurityOverrideImpl());
                bind(Machine.class).toInstance(new MachineInfo(archiveFolder.getAbsolutePath()));
                bind(Properties.class).toInstance(properties);
                // Each requirement check answers false, so the example runs as if none of these
                // conditions held.
                bind(InstallerRequirements.class).toInstance(new InstallerRequirements() {
                    public boolean userIsAdmin() {
                        return false;
                    }

                    public boolean anyMatlabRunning() {
                        return false;
                    }

                    public boolean isRunningInEmulationMode() {
                        return false;
                    }
                });
            }
        });

        final InstallerBuilder builder = injector.getInstance(InstallerBuilder.class);
        // The native folder comes from the native.dir system property and falls back to
        // target/native, relative to the working folder.
        builder.loadNativeLibrary(System.getProperty("native.dir", "target/native"));

        builder.startReadingArchives(new File[]{archiveFolder});
        try {
            // Corrupted archives are only printed, and the run goes on to list the products that
            // are on offer.
            builder.finishReadingArchives();
        } catch (CorruptedArchivesException e) {
            System.out.println("Corrupted archives: " + e.getCorruptedArchives());
        }
        final String arch = injector.getInstance(Platform.class).getArchString();
        System.out.println("Products on offer for " + arch + ":");
        for (InstallableProduct product : injector.getInstance(ProductContainer.class).getInstallableProducts(arch)) {
            final Product data = product.getProductData();
            System.out.println("  " + data.getProductNumber() + " " + data.getNameAndVersion() + " (" + product.getReleaseFamily() + ")");
        }

        // Without a third argument, the fixed default key is the one checked.
        final String key = args.length > 2 ? args[2] : "00000-00000-00000-00000";
        try {
            builder.validateFik(key);
            System.out.println("Key accepted: " + key);
        } catch (InvalidFikException | WrongReleaseFikException e) {
            System.out.println("Key refused: " + key + " (" + e.getClass().getSimpleName() + ")");
        }

        System.out.println("Default installation folder: " + injector.getInstance(DefaultDirectoryProvider.class).getDefaultDirectory());

        if (args.length > 1) {
            System.out.println("Products installed in " + args[1] + ":");
            // Installed products are read by a static factory from the path string, not through
            // the injector.
            for (InstalledProduct product : InstalledProductFactory.getInstalledProducts(args[1])) {
                System.out.println("  " + product.getNumber() + " " + product.getName() + " " + product.getVersion() + " (" + product.getRelease() + ")");
            }
        }
    }
}
