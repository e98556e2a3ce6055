/*
 * Checks how InstallerBuilder reads product archives from folders: finding the latest version,
 * which files count as archives, the need for both a common and a current-architecture part,
 * reporting corrupted archives, and adding archives to an installer that is already built. Reading
 * is a startReadingArchives call followed by finishReadingArchives, and calling finish first
 * throws IllegalStateException. names turns products into "Name version" strings and is also used
 * by the other tests.
 */
package com.mathworks.install;

import static com.mathworks.install.Fixtures.ARCH;
import static com.mathworks.install.Fixtures.component;
import static com.mathworks.install.Fixtures.files;
import static com.mathworks.install.Fixtures.product;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadArchivesTest {
    private static final String[] PROFESSIONAL = {"professional"};

    @TempDir
    File folder;

    @Test
    void offersTheProductsOfTheArchivesRead() throws Exception {
        Fixtures.productArchives(folder, "Base", 1, "1.0", PROFESSIONAL, files("a.txt", "a"), files("b.txt", "b"));
        Fixtures.productArchives(folder, "Base", 1, "2.0", PROFESSIONAL, files("a.txt", "a2"), files("b.txt", "b2"));
        final InstallerBuilder builder = Fixtures.readArchives(injector(), folder);

        // With two versions of product 1 read, the latest is 2.0.
        assertEquals("Base 2.0", builder.getLatestProduct(1).getNameAndVersion());
        // Both versions are offered, the newer one first.
        assertEquals(Arrays.asList("Base 2.0", "Base 1.0"), names(buildInstaller(builder, 1).getAvailableProducts()));
        // A product number with no archives throws instead of returning null.
        assertThrows(NoSuchProductException.class, () -> builder.getLatestProduct(2));
    }

    @Test
    void readsZipArchivesAndContentsFilesAndPassesOverOtherFiles() throws Exception {
        final Locale locale = Locale.getDefault();
        // The default locale is set to English for this test and restored in the finally block,
        // because the archives renamed with an _ja suffix are expected to be passed over.
        Locale.setDefault(Locale.ENGLISH);
        try {
            Fixtures.productArchives(folder, "Zipped", 1, "1.0", PROFESSIONAL, files("a.txt", "a"), files("b.txt", "b"));
            writeContentsFileProduct("Plain", 2);
            Fixtures.productArchives(folder, "Japanese", 3, "1.0", PROFESSIONAL, files("c.txt", "c"), files("d.txt", "d"));
            // The fixture archives are named after the lowercased product name, so this filter
            // selects only the Japanese product's files.
            for (File file : folder.listFiles((dir, name) -> name.startsWith("japanese"))) {
                file.renameTo(new File(folder, file.getName().replace(".zip", "_ja.zip")));
            }
            Fixtures.productArchives(folder, "Hidden", 4, "1.0", PROFESSIONAL, files("e.txt", "e"), files("f.txt", "f"));
            for (File file : folder.listFiles((dir, name) -> name.startsWith("hidden"))) {
                // A leading dot hides the archives of product 4.
                file.renameTo(new File(folder, "." + file.getName()));
            }
            Files.write(new File(folder, "notes.txt").toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));

            final Installer installer = buildInstaller(Fixtures.readArchives(injector(), folder), 1, 2, 3, 4);

            // The key allows all four products, yet only the zip archive and the plain
            // contents-file product are offered; the _ja, dot-prefixed and plain text files are
            // passed over.
            assertEquals(Arrays.asList("Zipped 1.0", "Plain 1.0"), names(installer.getAvailableProducts()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void offersAProductOnlyOnceItsCommonAndThisArchitecturesPartsAreRead() throws Exception {
        // Picks an architecture other than the current one, so OtherArch's architecture part is
        // for the wrong platform.
        final String otherArch = "glnxa64".equals(ARCH) ? "maci64" : "glnxa64";
        // CommonOnly has no architecture part, OtherArch has only the other architecture's part,
        // and ArchOnly has no common part, so none of the three can be offered.
        new Fixtures.Archive().definition("productdata_common.xml", product("CommonOnly", 5, "1.0", PROFESSIONAL))
            .write(new File(folder, "commononly_common.zip"));
        new Fixtures.Archive().definition("productdata_common.xml", product("OtherArch", 6, "1.0", PROFESSIONAL))
            .write(new File(folder, "otherarch_common.zip"));
        new Fixtures.Archive().definition("productdata_arch.xml", product("OtherArch", 6, "1.0", PROFESSIONAL))
            .write(new File(folder, "otherarch_" + otherArch + ".zip"));
        new Fixtures.Archive().definition("productdata_arch.xml", product("ArchOnly", 7, "1.0", PROFESSIONAL))
            .write(new File(folder, "archonly_" + ARCH + ".zip"));
        final InstallerBuilder builder = Fixtures.readArchives(injector(), folder);

        assertThrows(NoSuchProductException.class, () -> builder.getLatestProduct(5));
        assertThrows(NoSuchProductException.class, () -> builder.getLatestProduct(6));
        assertThrows(NoSuchProductException.class, () -> builder.getLatestProduct(7));

        new Fixtures.Archive().definition("productdata_common.xml", product("ArchOnly", 7, "1.0", PROFESSIONAL))
            .write(new File(folder, "archonly_common.zip"));
        // Reading the same folder again with the same builder, now that ArchOnly has both parts,
        // makes it available.
        builder.startReadingArchives(new File[]{folder});
        builder.finishReadingArchives();
        assertEquals("ArchOnly 1.0", builder.getLatestProduct(7).getNameAndVersion());
    }

    @Test
    void reportsCorruptedArchivesAndStillOffersTheOthers() throws Exception {
        Fixtures.productArchives(folder, "Good", 1, "1.0", PROFESSIONAL, files("a.txt", "a"), files("b.txt", "b"));
        // Broken XML in a product definition.
        final File badXml = new Fixtures.Archive().definition("productdata_bad.xml", "<productData><productName>")
            .write(new File(folder, "bad_common.zip"));
        final Fixtures.Archive lacking = new Fixtures.Archive().definition("componentdata_x.xml", component("x.zip", "1.0", 1, null));
        final File lackingFile = new File(folder, "lacking_common.zip");
        // The archive holds only the contents file built from "lacking", without the definition
        // entry that file was made from.
        Fixtures.zip(lackingFile, Collections.singletonMap("mwcontents_lacking_common.xml", lacking.contents()));
        // This archive has a definition but no contents file, and the assertion below expects it
        // not to be reported as corrupted.
        Fixtures.zip(new File(folder, "nocontents_common.zip"), Collections.singletonMap("productdata_x.xml", product("X", 3, "1.0", PROFESSIONAL)));
        final InstallerBuilder builder = injector().getInstance(InstallerBuilder.class);
        // Finishing before any start throws IllegalStateException.
        assertThrows(IllegalStateException.class, builder::finishReadingArchives);

        builder.startReadingArchives(new File[]{folder});
        // The corrupted archives are reported after everything else has been read, so the builder
        // still counts as finished and the good product is still offered.
        final CorruptedArchivesException exception = assertThrows(CorruptedArchivesException.class, builder::finishReadingArchives);

        assertTrue(builder.isFinishedReadingArchives());
        // Only the broken-XML archive and the archive without its definition are keys in the
        // corrupted map.
        assertEquals(new java.util.HashSet<>(Arrays.asList(badXml, lackingFile)), exception.getCorruptedArchives().keySet());
        assertEquals("Good 1.0", builder.getLatestProduct(1).getNameAndVersion());
    }

    @Test
    void addsTheNamedProductsOfNewArchivesAndNamesTheMissingOnes() throws Exception {
        final File first = new File(folder, "first");
        final File second = new File(folder, "second");
        first.mkdirs();
        second.mkdirs();
        Fixtures.productArchives(first, "Base", 1, "1.0", PROFESSIONAL, files("a.txt", "a"), files("b.txt", "b"));
        Fixtures.productArchives(second, "Added", 2, "1.0", PROFESSIONAL, files("c.txt", "c"), files("d.txt", "d"));
        final InstallerBuilder builder = Fixtures.readArchives(injector(), first);
        final Installer installer = buildInstaller(builder, 1, 2);

        // Added is in the new folder but Missing is in no archive, so the exception names Missing
        // while Added is still added to the installer.
        final InvalidProductException exception = assertThrows(InvalidProductException.class, () -> builder.addArchives(
            new File[]{second}, installer, new Product[]{new ProductImpl("Added", 2, "1.0", false, ARCH),
                                                          new ProductImpl("Missing", 9, "1.0", false, ARCH)}));

        assertEquals(Collections.singletonList("Missing 1.0"), new ArrayList<>(exception.getNamesOfInvalidProducts()));
        assertEquals(Arrays.asList("Base 1.0", "Added 1.0"), names(installer.getAvailableProducts()));
    }

    @Test
    void addsOnlyTheNewlyReadProductsTheKeyAllows() throws Exception {
        final File first = new File(folder, "first");
        final File second = new File(folder, "second");
        first.mkdirs();
        second.mkdirs();
        Fixtures.productArchives(first, "Base", 1, "1.0", PROFESSIONAL, files("a.txt", "a"), files("b.txt", "b"));
        Fixtures.productArchives(second, "Allowed", 2, "1.0", PROFESSIONAL, files("c.txt", "c"), files("d.txt", "d"));
        Fixtures.productArchives(second, "Refused", 3, "1.0", PROFESSIONAL, files("e.txt", "e"), files("f.txt", "f"));
        final InstallerBuilder builder = Fixtures.readArchives(injector(), first);
        final Installer installer = buildInstaller(builder, 1);

        // The key allows products 1 and 2, so Refused, product 3, is read but not added.
        builder.addArchives(new File[]{second}, installer, new ValidatedFikImpl("key", false, false, new int[]{1, 2}));

        assertEquals(Arrays.asList("Base 1.0", "Allowed 1.0"), names(installer.getAvailableProducts()));
    }

    /**
     * A product's common and architecture definitions as plain files, each named by a contents file.
     */
    private void writeContentsFileProduct(String name, int number) throws Exception {
        // Writes a definition file and a contents file naming it, once for the common part and
        // once for the current architecture, without zipping either one.
        for (String part : Arrays.asList("common", ARCH)) {
            final String definition = "productdata_" + name.toLowerCase() + "_" + part + ".xml";
            Files.write(new File(folder, definition).toPath(), product(name, number, "1.0", PROFESSIONAL).getBytes(StandardCharsets.UTF_8));
            Files.write(new File(folder, "mwcontents_" + name.toLowerCase() + "_" + part + ".xml").toPath(),
                        ("<contents><definitions>" + definition + "</definitions></contents>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Injector injector() {
        return Fixtures.injector(new Fixtures.ProfessionalConfiguration(), (File) null);
    }

    private static Installer buildInstaller(InstallerBuilder builder, int... productNumbers) {
        // The key allows exactly the given product numbers.
        return builder.buildInstaller(new ValidatedFikImpl("key", false, false, productNumbers), new Fixtures.ProfessionalConfiguration());
    }

    /**
     * Keeps the products in their order, so tests can assert the order in which they are offered.
     */
    static List<String> names(Product[] products) {
        final List<String> names = new ArrayList<>();
        for (Product product : products) {
            names.add(product.getNameAndVersion());
        }
        return names;
    }
}
