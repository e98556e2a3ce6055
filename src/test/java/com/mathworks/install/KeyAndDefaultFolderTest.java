/*
 * Checks native library loading, key validation, what a validated key grants, and how the default
 * install folder is chosen, including the Windows registry lookup. One InstallerBuilder is made in
 * @BeforeAll, loads the library from the native.dir system property once, and is reused by the
 * tests. Each test gets its Guice injector from the local helper, which wraps Fixtures.injector
 * with no source folder.
 */
package com.mathworks.install;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.RegistryImpl;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyAndDefaultFolderTest {
    /**
     * Registry key written and read by the Windows test; its value is cleared again in finally.
     */
    private static final String LOCATION_KEY = "SOFTWARE\\Example\\Application";

    private static InstallerBuilder builder;

    @TempDir
    File temp;

    @BeforeAll
    static void loadNativeLibrary() throws JNIException {
        // Passing null makes the helper fall back to a plain InstallConfigurationAdapter.
        builder = injector(null).getInstance(InstallerBuilder.class);
        builder.loadNativeLibrary(System.getProperty("native.dir"));
    }

    @Test
    void loadingFromAFolderWithoutTheLibrariesFails() {
        // A folder holding none of the libraries makes the load throw JNIException.
        assertThrows(JNIException.class, () -> builder.loadNativeLibrary(temp.getAbsolutePath()));
    }

    @Test
    void theKeyCheckRefusesEveryKey() {
        // A null key and a key with four five-digit groups are both refused with
        // InvalidFikException.
        assertThrows(InvalidFikException.class, () -> builder.validateFik(null));
        assertThrows(InvalidFikException.class, () -> builder.validateFik("12345-67890-12345-67890"));
    }

    @Test
    void aValidatedKeyGrantsWhatItsKindAndProductNumbersAllow() {
        // The first key has its first flag set and lists 1 and 2; the second has its second flag
        // set and lists 0 and 2.
        final ValidatedFik demo = new ValidatedFikImpl("demo", true, false, new int[]{1, 2});
        final ValidatedFik network = new ValidatedFikImpl("network", false, true, new int[]{0, 2});
        final Product one = new ProductImpl("One", 1, "1.0", true, "glnxa64");
        final Product zero = new ProductImpl("Zero", 0, "1.0", false, "glnxa64");

        // The first key offers no updatable products and can activate; it installs One (number 1)
        // but not Zero (number 0). The second key cannot activate and installs only Zero.
        assertArrayEquals(new Integer[0], demo.getUpdatableProducts());
        assertTrue(demo.canActivate() && demo.canInstall(one) && !demo.canInstall(zero));
        assertFalse(network.canActivate());
        assertTrue(network.canInstall(zero) && !network.canInstall(one));
    }

    @Test
    void theDefaultFolderIsTheConfigurationsFolderInTheApplicationFolder() {
        final InstallConfiguration configuration = new InstallConfigurationAdapter() {
            @Override
            public String getDefaultInstallationDirectory(Platform platform) {
                return "Example";
            }
        };

        // On the platform the fixtures supply by default, the folder is the configuration's name
        // joined to /usr/local.
        assertEquals(new File("/usr/local", "Example"), injector(configuration).getInstance(DefaultDirectoryProvider.class).getDefaultDirectory());
    }

    @Test
    void onWindowsTheDefaultFolderIsTheRegisteredLocationWhileItExists() {
        final InstallConfiguration configuration = new InstallConfigurationAdapter() {
            @Override
            public String getDefaultDirectoryName() {
                return "R1";
            }

            @Override
            public boolean isApplicationLocationStoredInRegistry(Registry registry) {
                return registry.getRegKeyValue("HKEY_LOCAL_MACHINE", LOCATION_KEY, "Location") != null;
            }

            @Override
            public String getApplicationLocation(Registry registry) {
                return registry.getRegKeyValue("HKEY_LOCAL_MACHINE", LOCATION_KEY, "Location");
            }
        };
        final DefaultDirectoryProvider provider = injector(configuration, new AbstractModule() {
            @Override
            protected void configure() {
                // Binds a win64 test platform so the provider consults the registry methods of the
                // configuration.
                bind(Platform.class).toInstance(new Fixtures.TestPlatform("win64"));
            }
        }).getInstance(DefaultDirectoryProvider.class);
        // Read before any registry value is set, so this is the fallback: a folder named R1 two
        // levels below /usr/local.
        final File fallback = provider.getDefaultDirectory();
        final Registry registry = new RegistryImpl();
        try {
            assertEquals(new File("/usr/local"), fallback.getParentFile().getParentFile());
            assertEquals("R1", fallback.getName());
            // While the registered folder exists, it is returned as the default.
            registry.setRegKeyValue("HKEY_LOCAL_MACHINE", LOCATION_KEY, "Location", temp.getAbsolutePath());
            assertEquals(temp, provider.getDefaultDirectory());
            // A registered path that does not exist makes the provider return the fallback again.
            registry.setRegKeyValue("HKEY_LOCAL_MACHINE", LOCATION_KEY, "Location", new File(temp, "gone").getAbsolutePath());
            assertEquals(fallback, provider.getDefaultDirectory());
        } finally {
            // Setting null clears the value so later runs start without it.
            registry.setRegKeyValue("HKEY_LOCAL_MACHINE", LOCATION_KEY, "Location", null);
        }
    }

    private static Injector injector(InstallConfiguration configuration, com.google.inject.Module... overrides) {
        // The source folder is null because these tests read no archives.
        return Fixtures.injector(configuration == null ? new InstallConfigurationAdapter() : configuration, (File) null, overrides);
    }
}
