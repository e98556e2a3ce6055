/*
 * Checks uninstalling from a folder that install() filled with Base and Toolbox, both sharing
 * shared/s.txt: a full removal checked against observer units and events, a partial removal that
 * keeps what the remaining product uses, refusing folders with no products, and listing the
 * installed products that customers can see. Every injector binds a win64 TestPlatform. An
 * uninstaller comes from calling loadFileListData on the target and then
 * buildInstallerForUninstaller on the same folder. In the uninstaller, a selected product is one
 * that will be removed.
 */
package com.mathworks.install;

import static com.mathworks.install.Fixtures.files;
import static com.mathworks.install.ReadArchivesTest.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UninstallTest {
    private static final String WIN64 = "win64";
    private static final String[] PROFESSIONAL = {"professional"};

    @TempDir
    File temp;

    @Test
    void uninstallsTheProductsOfAFolder() throws Exception {
        final File target = install();
        final RecordingConfiguration configuration = new RecordingConfiguration();
        final InstallerBuilder builder = injector(null, configuration).getInstance(InstallerBuilder.class);
        builder.loadFileListData(target);
        final Installer uninstaller = builder.buildInstallerForUninstaller(target);
        final Fixtures.Observer observer = new Fixtures.Observer();
        // The total is worked out before uninstalling, and it must equal the units the observer
        // counts.
        final long units = uninstaller.getUninstallTotalUnits(target);

        uninstaller.uninstall(target, new Fixtures.Handler(), observer);

        // A full uninstall leaves the target folder empty.
        assertEquals(0, target.list().length);
        assertEquals(units, observer.units);
        // containsAll checks only that these events occur, not their order and not whether other
        // events occur too.
        assertTrue(observer.events.containsAll(Arrays.asList("removeProduct Toolbox 1.0", "removeComponent toolbox1_0_common",
                                                             "removeFile t.txt", "removeProduct Base 1.0", "removeFile b.dll")));
        // The configuration's post-uninstall command is only undone, never executed, and it
        // receives the architecture and the absolute target path.
        assertEquals(Collections.singletonList("undo " + WIN64 + " " + target.getAbsolutePath()), configuration.calls);
    }

    @Test
    void keepsWhatTheProductsThatStayUse() throws Exception {
        final File target = install();
        final InstallerBuilder builder = injector(null, new Fixtures.ProfessionalConfiguration()).getInstance(InstallerBuilder.class);
        builder.loadFileListData(target);
        final Installer uninstaller = builder.buildInstallerForUninstaller(target);
        // The test treats index 0 as Base and index 1 as Toolbox.
        final AvailableProduct base = uninstaller.getAvailableProducts()[0];
        base.setSelected(false);
        // Keeping Base and removing only Toolbox leaves no remaining product that depends on the
        // removed one.
        assertEquals(Collections.emptyList(), names(uninstaller.getProductsThatDependOnProductsToBeUninstalled(target)));
        base.setSelected(true);
        uninstaller.getAvailableProducts()[1].setSelected(false);
        // Removing Base while keeping Toolbox reports Toolbox, because it requires Base.
        assertEquals(Collections.singletonList("Toolbox 1.0"), names(uninstaller.getProductsThatDependOnProductsToBeUninstalled(target)));
        uninstaller.getAvailableProducts()[1].setSelected(true);
        base.setSelected(false);

        // Base is deselected and Toolbox selected, so only Toolbox is removed.
        uninstaller.uninstall(target, new Fixtures.Handler());

        assertFalse(new File(target, "toolbox").exists() || new File(target, "bin/win64/t.dll").exists());
        // shared/s.txt belongs to both products and stays, because Base, which also uses it,
        // remains installed.
        assertTrue(new File(target, "shared/s.txt").isFile() && new File(target, "base/a.txt").isFile() && new File(target, "bin/win64/b.dll").isFile());
        final InstallerBuilder again = builder();
        again.loadFileListData(target);
        // A fresh builder reading the same folder sees only Base afterwards.
        assertEquals(Collections.singletonList("Base 1.0"), names(again.buildInstallerForUninstaller(target).getAvailableProducts()));
    }

    @Test
    void refusesAFolderThatKeptNoConfigurationOrHoldsNoProducts() throws Exception {
        final String message = InstallResourceKeys.ERROR_UNINSTALL_NOPRODUCTS_MESSAGE.getString();
        final InstallerBuilder builder = builder();
        // An empty folder is refused with the no-products message.
        assertEquals(message, assertThrows(InvalidInstallationFolderException.class, () -> builder.buildInstallerForUninstaller(temp)).getMessage());

        // Saving an install configuration into the folder is not enough: without products it is
        // still refused with the same message.
        injector(null, new Fixtures.ProfessionalConfiguration()).getInstance(InstallConfigurationPersistence.class)
            .save(temp, new Fixtures.ProfessionalConfiguration());

        assertEquals(message, assertThrows(InvalidInstallationFolderException.class, () -> builder.buildInstallerForUninstaller(temp)).getMessage());
    }

    @Test
    void listsTheCustomerFacingProductsInstalledInAFolder() throws Exception {
        final File source = new File(temp, "source");
        source.mkdirs();
        Fixtures.productArchives(source, "Base", 1, "1.0", PROFESSIONAL, files("a.txt", "a"), files("b.txt", "b"));
        // Hidden has an empty usage list, and the key below allows only product 1.
        Fixtures.productArchives(source, "Hidden", 6, "2.0", new String[0], files("c.txt", "c"), files("d.txt", "d"));
        final File target = new File(temp, "target");
        Fixtures.readArchives(Fixtures.injector(new Fixtures.ProfessionalConfiguration(), source), source)
            .buildInstaller(new ValidatedFikImpl("key", false, false, new int[]{1}), new Fixtures.ProfessionalConfiguration())
            .install(target, new Fixtures.Handler());

        final List<InstalledProduct> installed = new java.util.ArrayList<>(InstalledProductFactory.getInstalledProducts(target.getAbsolutePath()));

        assertEquals(1, installed.size());
        // The installed product carries its name, number, version and the release R1.
        assertEquals("Base 1 1.0 R1", installed.get(0).getName() + " " + installed.get(0).getNumber() + " " + installed.get(0).getVersion()
            + " " + installed.get(0).getRelease());
        // A folder that holds only archives lists no installed products.
        assertTrue(InstalledProductFactory.getInstalledProducts(source.getAbsolutePath()).isEmpty());
        final File unreadable = new File(temp, "unreadable/appdata/prodcontents.bin");
        unreadable.getParentFile().mkdirs();
        // A one-byte prodcontents.bin makes the listing empty instead of throwing.
        Files.write(unreadable.toPath(), new byte[]{1});
        assertTrue(InstalledProductFactory.getInstalledProducts(new File(temp, "unreadable").getAbsolutePath()).isEmpty());
    }

    /**
     * Records the undo of its post-uninstall command.
     */
    public static class RecordingConfiguration extends Fixtures.ProfessionalConfiguration {
        /**
         * Records each execute and undo call in the order it happens, with the architecture and
         * the install root.
         */
        final List<String> calls = new java.util.ArrayList<>();

        @Override
        public Command[] getPostUninstallCommands(String root, Product[] products, CommandFactory commandFactory, IO io) {
            return new Command[]{new Command() {
                public void execute(String arch, File installRoot, InstallFlowControlHandler handler) {
                    calls.add("execute " + arch + " " + installRoot);
                }

                public void undo(String arch, File installRoot, InstallFlowControlHandler handler) {
                    calls.add("undo " + arch + " " + installRoot);
                }
            }};
        }
    }

    private File install() throws Exception {
        final File source = new File(temp, "source");
        source.mkdirs();
        // Base installs base/a.txt, shared/s.txt and bin/win64/b.dll, and Toolbox, which requires
        // Base 1.0, installs its own files plus the same shared/s.txt.
        Fixtures.productArchives(source, WIN64, "Base", 1, "1.0", PROFESSIONAL, new String[0],
                                 files("base/a.txt", "a", "shared/s.txt", "s"), files("bin/win64/b.dll", "b"));
        Fixtures.productArchives(source, WIN64, "Toolbox", 2, "1.0", PROFESSIONAL, new String[]{"Base:1:1.0"},
                                 files("toolbox/t.txt", "t", "shared/s.txt", "s"), files("bin/win64/t.dll", "t"));
        final File target = new File(temp, "target");
        Fixtures.readArchives(injector(source, new Fixtures.ProfessionalConfiguration()), source).buildInstaller(new ValidatedFikImpl("key", false, false, new int[]{1, 2}),
                                                                      new Fixtures.ProfessionalConfiguration())
            .install(target, new Fixtures.Handler());
        return target;
    }

    private InstallerBuilder builder() {
        return injector(null, new Fixtures.ProfessionalConfiguration()).getInstance(InstallerBuilder.class);
    }

    private static Injector injector(File source, InstallConfiguration configuration) {
        final Properties properties = new Properties();
        properties.setProperty("bat", "true");
        // The root property is set only when a source folder is given, and uninstall builders pass
        // null.
        if (source != null) {
            properties.setProperty("root", source.getAbsolutePath());
        }
        return Fixtures.injector(configuration, properties, new AbstractModule() {
            @Override
            protected void configure() {
                bind(Platform.class).toInstance(new Fixtures.TestPlatform(WIN64));
            }
        });
    }
}
