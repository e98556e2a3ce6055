/*
 * Runs the installer end to end against zip archives that the tests build in a JUnit temporary
 * folder. Each test writes product archives with Fixtures and reads them through an
 * InstallerBuilder. It then builds an Installer from a validated key that lists the product
 * numbers to grant, and installs into a target folder. The assertions check the installed files,
 * links, permissions and appdata records, plus the events and units gathered by a
 * Fixtures.Observer. Tests that install twice into one target go through installInto, which calls
 * loadFileListData with the target before the second install.
 */
package com.mathworks.install;

import static com.mathworks.install.Fixtures.ARCH;
import static com.mathworks.install.Fixtures.component;
import static com.mathworks.install.Fixtures.files;
import static com.mathworks.install.Fixtures.product;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallTest {
    /**
     * Selection list given to most products here; installs made with it record id="professional"
     * in appdata/version.xml.
     */
    private static final String[] PROFESSIONAL = {"professional"};

    /**
     * JUnit injects a new temporary folder for each test, so the source, target and extra folders
     * of different tests never collide.
     */
    @TempDir
    File temp;

    /**
     * The return value of mkdirs is ignored, so a second call in the same test just returns the
     * existing folder.
     */
    private File source() {
        final File source = new File(temp, "source");
        source.mkdirs();
        return source;
    }

    /**
     * Not created here: the installer creates the target folder itself.
     */
    private File target() {
        return new File(temp, "target");
    }

    @Test
    void installsTheChosenProductsIntoAFolder() throws Exception {
        final File source = source();
        // The first files map feeds the common component and the second the architecture
        // component, as the names base1_0_common.zip and base1_0_<ARCH>.zip asserted below show.
        // Per the assertions, bin/run with value ->ARCH/run.sh is installed as a symbolic link to
        // ARCH/run.sh, and run.sh gets owner execute permission.
        Fixtures.productArchives(source, "Base", 1, "1.0", PROFESSIONAL,
                                 files("readme.txt", "hello", "toolbox/base/a.m", "a = 1;"),
                                 files("bin/" + ARCH + "/run.sh", "#!/bin/sh", "bin/run", "->" + ARCH + "/run.sh"));
        final Installer installer = buildInstaller(source, new Fixtures.ProfessionalConfiguration(), 1);
        final File target = target();
        final Fixtures.Observer observer = new Fixtures.Observer();
        // Read before installing so it can be compared with the units the observer counts during
        // the install.
        final long totalUnits = installer.getInstallTotalUnits(target);

        installer.install(target, new Fixtures.Handler(), observer);

        assertEquals("a = 1;", read(new File(target, "toolbox/base/a.m")));
        assertTrue(Files.getPosixFilePermissions(new File(target, "bin/" + ARCH + "/run.sh").toPath()).contains(PosixFilePermission.OWNER_EXECUTE));
        assertEquals(ARCH + "/run.sh", Files.readSymbolicLink(new File(target, "bin/run").toPath()).toString());
        // The events come in a fixed frame: preInstall and addProduct, then six component and file
        // events whose order is not checked (hence containsAll), then postInstall and finished.
        assertEquals(Arrays.asList("preInstall", "addProduct Base 1.0"), observer.events.subList(0, 2));
        assertTrue(observer.events.subList(2, 8).containsAll(Arrays.asList("addComponent base1_0_" + ARCH + ".zip", "addFile run.sh", "addFile run",
                                                                           "addComponent base1_0_common.zip", "addFile readme.txt", "addFile a.m")));
        assertEquals(Arrays.asList("postInstall", "finished"), observer.events.subList(8, observer.events.size()));
        assertEquals(totalUnits, observer.units);
        final File appdata = new File(target, "appdata");
        assertTrue(new File(appdata, "prodcontents.bin").isFile() && new File(appdata, "compcontents.bin").isFile());
        assertEquals(2, new File(appdata, "products").list().length);
        assertEquals(2, new File(appdata, "components").list().length);
        // Manifest names come from the component zip name without .zip plus _manifest.bin.
        assertTrue(new File(appdata, "files/base1_0_common_manifest.bin").isFile());
        assertTrue(read(new File(appdata, "version.xml")).contains("id=\"professional\""));
    }

    @Test
    void refusesAnEntryOutsideTheFolderAndCopiesManifestFilesFromTheSourceRoot() throws Exception {
        final File source = source();
        Files.write(new File(source, "shipped.txt").toPath(), "shipped".getBytes(StandardCharsets.UTF_8));
        // The listed component ships no zip of its own; its manifest listed.txt names shipped.txt,
        // which sits at the source root.
        new Fixtures.Archive().definition("productdata_common.xml", product("Base", 1, "1.0", PROFESSIONAL, "listed.zip:1.0"))
            .definition("componentdata_listed.xml", component("listed.zip", "1.0", 7, "listed.txt"))
            .manifest("listed.txt", "shipped.txt\n").write(new File(source, "base_common.zip"));
        // The evil component's zip holds the entry ../evil.txt, which would land in temp, one
        // level above target.
        new Fixtures.Archive().definition("productdata_arch.xml", product("Base", 1, "1.0", PROFESSIONAL, "evil.zip:1.0"))
            .definition("componentdata_evil.xml", component("evil.zip", "1.0", 4, null))
            .componentZip("evil.zip", files("../evil.txt", "evil")).write(new File(source, "base_" + ARCH + ".zip"));
        final File target = target();
        final Fixtures.Handler handler = new Fixtures.Handler();

        // The install fails with an IOException naming the entry, yet shipped.txt is still present
        // afterwards, so the manifest copy from the common archive has already happened.
        final IOException exception = assertThrows(IOException.class, () ->
            buildInstaller(source, new Fixtures.ProfessionalConfiguration(), 1).install(target, handler));

        assertTrue(exception.getMessage().contains("../evil.txt"));
        assertFalse(new File(temp, "evil.txt").exists());
        assertEquals("shipped", read(new File(target, "shipped.txt")));
    }

    @Test
    void installsASharedComponentOnceAndKeepsTheNewestVersion() throws Exception {
        final File source = source();
        // Both products list shared.zip:1.0, but only First ships its zip; Second has no component
        // zip or component definition.
        writeProduct(source, "First", 2, "shared.zip:1.0", files("shared.txt", "v1"));
        writeProduct(source, "Second", 3, "shared.zip:1.0", null);
        final File target = target();
        final Fixtures.Observer observer = new Fixtures.Observer();

        // The key grants products 2 and 3, so both products are installed in one run.
        buildInstaller(source, new Fixtures.ProfessionalConfiguration(), 2, 3).install(target, new Fixtures.Handler(), observer);

        // shared.zip is added once even though two products list it.
        assertEquals(1, Collections.frequency(observer.events, "addComponent shared.zip"));

        final File newer = new File(temp, "newer");
        newer.mkdirs();
        // Version 2.0 of the shared component is newer than the installed 1.0, so its file
        // replaces v1.
        writeProduct(newer, "Third", 4, "shared.zip:2.0", files("shared.txt", "v2"));
        installInto(newer, target, 4);
        assertEquals("v2", read(new File(target, "shared.txt")));

        final File older = new File(temp, "older");
        older.mkdirs();
        // Version 1.5 is older than the installed 2.0, so shared.txt stays v2, while Fourth is
        // still recorded as installed.
        writeProduct(older, "Fourth", 5, "shared.zip:1.5", files("shared.txt", "v1.5"));
        installInto(older, target, 5);
        assertEquals("v2", read(new File(target, "shared.txt")));
        assertEquals(Arrays.asList("First", "Fourth", "Second", "Third"), installedNames(target));
    }

    @Test
    void installsProductsThatAreNotCustomerFacingWithEverySelection() throws Exception {
        final File source = source();
        Fixtures.productArchives(source, "Base", 1, "1.0", PROFESSIONAL, files("a.txt", "a"), files("b.txt", "b"));
        // Hidden gets an empty selection list, so no selection offers it.
        Fixtures.productArchives(source, "Hidden", 6, "1.0", new String[0], files("hidden.txt", "h"), files("c.txt", "c"));
        final List<Product[]> handed = new ArrayList<>();
        // Captures the products handed to the post-install commands to show that Hidden was
        // installed alongside Base.
        final InstallConfiguration configuration = new Fixtures.ProfessionalConfiguration() {
            @Override
            public Command[] getPostInstallCommands(String rootPath, Product[] products, CommandFactory commandFactory,
                                                    ServiceFactory serviceFactory, IO io, Properties properties) {
                handed.add(products);
                return new Command[0];
            }
        };
        final InstallerBuilder builder = Fixtures.readArchives(Fixtures.injector(configuration, source), source);
        // The key grants only product 1; Hidden is product 6 and enters through addArchives, not
        // through the key.
        final Installer installer = builder.buildInstaller(new ValidatedFikImpl("key", false, false, new int[]{1}), configuration);
        // No extra archives, but Hidden is passed as an extra product: it is installed, yet it is
        // not listed among the available products.
        builder.addArchives(new File[0], installer, new Product[]{new ProductImpl("Hidden", 6, "1.0", false, ARCH)});

        installer.install(target(), new Fixtures.Handler());

        assertEquals(Collections.singletonList("Base 1.0"), ReadArchivesTest.names(installer.getAvailableProducts()));
        assertEquals("h", read(new File(target(), "hidden.txt")));
        // Sorted because the order of the products array is not part of the contract being
        // checked.
        assertEquals(Arrays.asList("Base 1.0", "Hidden 1.0"), ReadArchivesTest.names(handed.get(0)).stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void runsThePostInstallCommandsOfTheOptionsAndTheConfiguration() throws Exception {
        final File source = source();
        Fixtures.productArchives(source, "Base", 1, "1.0", PROFESSIONAL,
                                 files("toolbox/local/classpath/a.jcp", "java/a.jar\n"),
                                 files("bin/tool", "tool"));
        final InstallConfiguration configuration = new Fixtures.ProfessionalConfiguration() {
            @Override
            public Command[] getPostInstallCommands(String rootPath, Product[] products, CommandFactory commandFactory,
                                                    ServiceFactory serviceFactory, IO io, Properties properties) {
                // Asks the factory for the classpath command, which builds
                // toolbox/local/classpath.txt from the .jcp file installed above.
                return new Command[]{commandFactory.createGenerateClasspathCommand()};
            }

            @Override
            public Command[] createSymbolicLinkCommands(Product[] products, String root, InstallOption option, CommandFactory commandFactory) {
                // Links bin/tool into the folder carried by the SYMBOLIC_LINK option that this
                // method receives.
                return new Command[]{commandFactory.createSymbolicLinkCommand(option, "bin/tool")};
            }
        };
        final Installer installer = buildInstaller(source, configuration, 1);
        final File links = new File(temp, "links");
        final InstallOption link = new InstallOptionImpl(links.getAbsolutePath(), true, InstallOptionType.SYMBOLIC_LINK);
        // The CLIENT_LICENSE_FILE option carries the license text itself, which the install writes
        // to licenses/network.lic.
        installer.setInstallOptions(new InstallOption[]{new InstallOptionImpl("LICENSE TEXT", true, InstallOptionType.CLIENT_LICENSE_FILE), link});
        final File target = target();

        installer.install(target, new Fixtures.Handler());

        assertEquals("LICENSE TEXT", read(new File(target, "licenses/network.lic")));
        // The link holds the absolute path of the installed file, not a relative one.
        assertEquals(new File(target, "bin/tool").getAbsolutePath(), Files.readSymbolicLink(new File(links, "tool").toPath()).toString());
        // classpath.txt ends with a line ending in /java/patch followed by the jar named in a.jcp,
        // each ended by the platform line separator.
        assertTrue(read(new File(target, "toolbox/local/classpath.txt")).endsWith("/java/patch" + System.lineSeparator() + "java/a.jar" + System.lineSeparator()));
    }

    @Test
    void aNewerVersionReplacesTheFilesOnlyTheOldVersionUsed() throws Exception {
        final File first = source();
        // Version 1.0 ships old.txt; version 2.0 below does not.
        Fixtures.productArchives(first, "Base", 1, "1.0", PROFESSIONAL, files("readme.txt", "1", "old.txt", "old"), files("bin/run.sh", "1"));
        final File target = target();
        buildInstaller(first, new Fixtures.ProfessionalConfiguration(), 1).install(target, new Fixtures.Handler());
        final File second = new File(temp, "second");
        second.mkdirs();
        Fixtures.productArchives(second, "Base", 1, "2.0", PROFESSIONAL, files("readme.txt", "2"), files("bin/run.sh", "2"));

        // Loading the existing file lists before the install lets the installer remove old.txt,
        // which only 1.0 used.
        installInto(second, target, 1);

        assertFalse(new File(target, "old.txt").exists());
        assertEquals("2", read(new File(target, "readme.txt")));
        // Only the 2.0 manifests remain in appdata/files; the 1.0 ones are removed.
        assertEquals(Arrays.asList("base2_0_common_manifest.bin", "base2_0_" + ARCH + "_manifest.bin"),
                     Arrays.asList(new File(target, "appdata/files").list()).stream().sorted().collect(java.util.stream.Collectors.toList()));
        // The product record is replaced, so only Base 2.0 is listed, not both versions.
        assertEquals(Collections.singletonList("Base 2.0"), InstalledProductFactory.getInstalledProducts(target.getAbsolutePath())
            .stream().map(product -> product.getName() + " " + product.getVersion()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void stopsWhenCancelledOrWhenAComponentCannotBeExtracted() throws Exception {
        final File source = source();
        Fixtures.productArchives(source, "Base", 1, "1.0", PROFESSIONAL, files("a.txt", "a", "b.txt", "b"), files("c.txt", "c"));
        final Fixtures.Handler cancelling = new Fixtures.Handler();
        // With cancelAfter set to 0, the install below ends with InterruptedException before any
        // file or appdata folder is written.
        cancelling.cancelAfter = 0;

        assertThrows(InterruptedException.class, () -> buildInstaller(source, new Fixtures.ProfessionalConfiguration(), 1).install(target(), cancelling));
        assertFalse(new File(target(), "a.txt").exists() || new File(target(), "appdata").exists());

        final File broken = new File(temp, "broken");
        broken.mkdirs();
        // The contents list names gone.zip as a component file, but no entry of that name is
        // zipped, so extracting that component fails.
        final Map<String, Object> entries = files(
            "mwcontents_base_common.xml", "<contents><definitions>productdata.xml</definitions><definitions>componentdata.xml</definitions>"
                + "<componentFiles>gone.zip</componentFiles></contents>",
            "productdata.xml", product("Base", 1, "1.0", PROFESSIONAL, "gone.zip:1.0"),
            "componentdata.xml", component("gone.zip", "1.0", 1, null));
        Fixtures.zip(new File(broken, "base_common.zip"), entries);
        // The architecture archive reuses the same entries; remove returns the common contents
        // entry, which is stored again under the architecture name.
        entries.put("mwcontents_base_" + ARCH + ".xml", entries.remove("mwcontents_base_common.xml"));
        Fixtures.zip(new File(broken, "base_" + ARCH + ".zip"), entries);
        final Fixtures.Handler refusing = new Fixtures.Handler();

        // The install fails with IOException after the handler has been asked whether to retry,
        // and the first retry question names gone.zip.
        assertThrows(IOException.class, () -> buildInstaller(broken, new Fixtures.ProfessionalConfiguration(), 1).install(new File(temp, "other"), refusing));
        assertTrue(refusing.retryQuestions.get(0).contains("gone.zip"));
    }

    /**
     * A product with one component; null files leave the component's zip out of the archive.
     */
    private static void writeProduct(File folder, String name, int number, String component, Map<String, ?> files) throws IOException {
        // component has the form file:version; for example shared.zip:1.0 gives fileName
        // shared.zip and version 1.0. A value without a colon throws
        // ArrayIndexOutOfBoundsException.
        final String fileName = component.split(":")[0];
        final String version = component.split(":")[1];
        // The product version is always 1.0; only the component version differs between calls.
        final Fixtures.Archive common = new Fixtures.Archive().definition("productdata_common.xml", product(name, number, "1.0", PROFESSIONAL, component));
        if (files != null) {
            // The declared component size comes from Fixtures.size of the same files map, so the
            // definition matches the zip it describes.
            common.definition("componentdata.xml", Fixtures.component(fileName, version, Fixtures.size(files), null)).componentZip(fileName, files);
        }
        common.write(new File(folder, name.toLowerCase() + "_common.zip"));
        // The architecture archive declares the same product with no components.
        new Fixtures.Archive().definition("productdata_arch.xml", product(name, number, "1.0", PROFESSIONAL))
            .write(new File(folder, name.toLowerCase() + "_" + ARCH + ".zip"));
    }

    /**
     * Reads every archive in source, then builds an installer for the given product numbers with
     * both key flags false.
     */
    private static Installer buildInstaller(File source, InstallConfiguration configuration, int... products) throws CorruptedArchivesException {
        return Fixtures.readArchives(Fixtures.injector(configuration, source), source)
            .buildInstaller(new ValidatedFikImpl("key", false, false, products), configuration);
    }

    /**
     * Installs into a folder that already holds an install, the way a caller does.
     */
    private static void installInto(File source, File target, int... products) throws Exception {
        // The builder is kept so it can load the target's existing file list data before the
        // install runs.
        final InstallerBuilder builder = Fixtures.readArchives(Fixtures.injector(new Fixtures.ProfessionalConfiguration(), source), source);
        final Installer installer = builder.buildInstaller(new ValidatedFikImpl("key", false, false, products), new Fixtures.ProfessionalConfiguration());
        // Must come after buildInstaller and before install, so the installer compares against
        // what the target already holds.
        builder.loadFileListData(target);
        installer.install(target, new Fixtures.Handler());
    }

    private static List<String> installedNames(File target) {
        // Sorted so the assertions do not depend on the order of the records.
        return InstalledProductFactory.getInstalledProducts(target.getAbsolutePath()).stream().map(InstalledProduct::getName)
            .sorted().collect(java.util.stream.Collectors.toList());
    }

    static String read(File file) throws IOException {
        // Decodes as UTF-8, the charset these tests use when they write text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
