/*
 * Checks how an Installer plans an install: bytes required, dependencies, products already in the
 * target, newer and incompatible versions, and the folder checks made by checkIfOverwritePossible,
 * including Windows folders of the other architecture. writeSource writes a Base and Toolbox pair
 * into a new temp folder, with file sizes set by the texts given. installer() reads that source
 * and calls loadFileListData on the target only when the target already exists, so plans made
 * after an install can see what is already in the folder.
 */
package com.mathworks.install;

import static com.mathworks.install.Fixtures.ARCH;
import static com.mathworks.install.Fixtures.files;
import static com.mathworks.install.ReadArchivesTest.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.Platform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlanningTest {
    private static final String[] PROFESSIONAL = {"professional"};

    @TempDir
    File temp;

    /**
     * Activates the professional usage.
     */
    public static class ActivatingConfiguration extends Fixtures.ProfessionalConfiguration {
        @Override
        public boolean canActivate(String usage) {
            return "professional".equals(usage);
        }
    }

    @Test
    void plansAnInstallIntoAnEmptyFolderAndIntoOneThatHoldsAnInstall() throws Exception {
        final File source = writeSource("1.0", "12345", "678");
        final File target = new File(temp, "target");
        final Installer installer = installer(source, target, 1, 2);

        // Base has "12345" plus "678", which is 8 bytes, and Toolbox has the first character of
        // each text, which is 2 bytes, so an empty folder needs 10 bytes.
        assertEquals(8 + 2, installer.getBytesRequired(target));
        // Only Base is a dependency, because Toolbox is the one that requires it.
        assertEquals(Collections.singletonList("Base 1.0"), names(installer.getDependencies()));
        assertEquals(Arrays.asList("Base 1.0", "Toolbox 1.0"), sorted(names(installer.getDependencySatisfiers(target))));
        assertEquals(0, installer.getSelectedProductsAlreadyInstalled(target).length);
        assertTrue(installer.isAnyControllingProductSelected());
        assertTrue(installer.canActivate(new ActivatingConfiguration()));
        final Fixtures.Observer observer = new Fixtures.Observer();
        // The total is worked out before installing, and it must equal the units the observer
        // counts during the install.
        final long units = installer.getInstallTotalUnits(target);
        installer.install(target, new Fixtures.Handler(), observer);
        assertEquals(units, observer.units);

        final Installer again = installer(writeSource("2.0", "1234567890", "6"), target, 1, 2);
        // Version 2.0 needs 10 + 1 bytes for Base and 1 + 1 bytes for Toolbox, which is 13; minus
        // the 10 bytes already installed, 3 more bytes are required.
        assertEquals(10 + 1 + 2 - (8 + 2), again.getBytesRequired(target));
        assertEquals(Arrays.asList("Base 2.0", "Toolbox 2.0"), names(again.getSelectedProductsAlreadyInstalled(target)));
        // The folder holds 1.0, so it is newer than a 0.5 source but not newer than a 2.0 source.
        final Installer older = installer(writeSource("0.5", "1", "2"), target, 1, 2);
        assertTrue(older.folderContainsNewerVersion(older.getAvailableProducts()[0], target));
        assertFalse(again.folderContainsNewerVersion(again.getAvailableProducts()[0], target));
        final Fixtures.Observer againObserver = new Fixtures.Observer();
        final long againUnits = again.getInstallTotalUnits(target);
        again.install(target, new Fixtures.Handler(), againObserver);
        assertEquals(againUnits, againObserver.units);

        // With every product deselected, nothing needs to be written and no controlling product
        // remains selected.
        for (AvailableProduct product : again.getAvailableProducts()) {
            product.setSelected(false);
        }
        assertEquals(0, again.getBytesRequired(target));
        assertFalse(again.isAnyControllingProductSelected());
    }

    @Test
    void aControllingProductOverAnInstallOfAnotherReleaseIsIncompatible() throws Exception {
        final File target = new File(temp, "target");
        installer(writeSource("1.0", "1", "2"), target, 1, 2).install(target, new Fixtures.Handler());
        // Changes the release in every installed product definition from R1 to R0, so the folder
        // looks like an install of another release.
        for (File definition : new File(target, "appdata/products").listFiles()) {
            final String xml = FileUtils.readFileToString(definition, StandardCharsets.UTF_8);
            FileUtils.writeStringToFile(definition, xml.replace(">R1<", ">R0<"), StandardCharsets.UTF_8);
        }

        final Installer installer = installer(writeSource("2.0", "1", "2"), target, 1, 2);

        // Only Base is reported as incompatible, even though both products were reinstalled over
        // the changed definitions.
        assertEquals(Collections.singletonList("Base 2.0"), names(installer.getIncompatibleProducts(target)));
    }

    @Test
    void checksWhetherAFolderCanBeInstalledInto() throws Exception {
        final Installer installer = installer(writeSource("1.0", "1", "2"), new File(temp, "unused"), 1);
        final File sameUsage = folderWith("appdata/version.xml", "<installedProductData><usage id=\"professional\" displayedString=\"Professional\"/></installedProductData>");
        // A folder whose version.xml has the installer's own usage id passes without an exception.
        installer.checkIfOverwritePossible(sameUsage);
        final File otherUsage = folderWith("appdata/version.xml", "<installedProductData><usage id=\"student\" displayedString=\"Student\"/></installedProductData>");
        // The message names the installer's usage first and then the folder's usage.
        assertMessage(InstallResourceKeys.ERROR_INCOMPATIBLE_FILE_LIST_USAGE.getString("Professional", "Student"), installer, otherUsage);
        final File versionOne = folderWith("appdata/version.txt", "1.0");
        // A version.txt of 1.0 is accepted by the professional installer, but the student-usage
        // installer built below refuses the same folder.
        installer.checkIfOverwritePossible(versionOne);
        final Installer student = builder(writeSource("1.0", "1", "2"), new Fixtures.ProfessionalConfiguration() {
            @Override
            public String getUsageId() {
                return "student";
            }
        }).buildInstaller(new ValidatedFikImpl("key", false, false, new int[]{1}), new Fixtures.ProfessionalConfiguration());
        assertThrows(InvalidInstallationFolderException.class, () -> student.checkIfOverwritePossible(versionOne));
        // A version.txt of 2.0 is rejected with a message that names the release.
        assertMessage(InstallResourceKeys.ERROR_INCOMPATIBLE_FILE_LIST_VERSION.getString(InstutilResourceKeys.RELEASE.getString()),
                      installer, folderWith("appdata/version.txt", "2.0"));
        final File binOnly = folderWith("bin/" + ARCH + "/tool", "tool");
        // A folder that only has a binary under bin/ARCH is refused because it has no file list.
        assertMessage(InstallResourceKeys.ERROR_NO_FILE_LIST.getString(), installer, binOnly);
        // Adding an empty file named by System.mapLibraryName for mwinstall, such as
        // libmwinstall.so on Linux, changes the error to the one about an installer in the folder.
        Files.write(new File(binOnly, "bin/" + ARCH + "/" + System.mapLibraryName("mwinstall")).toPath(), new byte[0]);
        assertMessage(InstallResourceKeys.ERROR_INSTALLER_IN_FOLDER.getString(), installer, binOnly);
    }

    @Test
    void refusesToMixWindowsArchitecturesInOneFolder() throws Exception {
        final File win64 = new File(temp, "win64");
        final File win32 = new File(temp, "win32");
        // Each architecture first installs into its own folder, and then the checks below try each
        // installer on the other's folder.
        windowsInstaller("win64").install(win64, new Fixtures.Handler());
        windowsInstaller("win32").install(win32, new Fixtures.Handler());

        assertMessage(InstallResourceKeys.ERROR_WIN32_ON_WIN64.getString(), windowsInstaller("win32"), win64);
        assertMessage(InstallResourceKeys.ERROR_WIN64_ON_WIN32.getString(), windowsInstaller("win64"), win32);
    }

    private Installer windowsInstaller(final String arch) throws Exception {
        final File source = new File(temp, "source" + arch);
        // mkdirs returns true only when it creates the folder, so the archives are written once
        // per architecture even though windowsInstaller is called several times for the same one.
        if (source.mkdirs()) {
            Fixtures.productArchives(source, arch, "Base", 1, "1.0", PROFESSIONAL, new String[0], files("a.txt", "a"), files("b.txt", "b"));
        }
        final Properties properties = new Properties();
        properties.setProperty("bat", "true");
        final Injector injector = Fixtures.injector(new Fixtures.ProfessionalConfiguration(), properties, new AbstractModule() {
            @Override
            protected void configure() {
                bind(Platform.class).toInstance(new Fixtures.TestPlatform(arch));
            }
        });
        // The key allows only Base, the one product in the source.
        return Fixtures.readArchives(injector, source).buildInstaller(new ValidatedFikImpl("key", false, false, new int[]{1}),
                                                                     new Fixtures.ProfessionalConfiguration());
    }

    private static void assertMessage(String message, Installer installer, File folder) {
        // The exception must be InvalidInstallationFolderException, and its message must equal the
        // expected one exactly.
        assertEquals(message, assertThrows(InvalidInstallationFolderException.class, () -> installer.checkIfOverwritePossible(folder)).getMessage());
    }

    private File folderWith(String path, String text) throws Exception {
        // Each call makes a new, uniquely named folder, so the checks don't see each other's
        // files.
        final File folder = Files.createTempDirectory(temp.toPath(), "folder").toFile();
        FileUtils.writeStringToFile(new File(folder, path), text, StandardCharsets.UTF_8);
        return folder;
    }

    /**
     * Base (controlling) and Toolbox, which requires Base, each with common and architecture
     * files of the given texts.
     */
    private File writeSource(String version, String commonText, String archText) throws Exception {
        final File source = Files.createTempDirectory(temp.toPath(), "source").toFile();
        Fixtures.productArchives(source, ARCH, "Base", 1, version, PROFESSIONAL, new String[0],
                                 files("base.txt", commonText), files("base_" + ARCH + ".txt", archText));
        // Toolbox requires Base at the same version and gets the first character of each text. Its
        // common and architecture files are therefore always 1 byte each, and an empty text would
        // throw here.
        Fixtures.productArchives(source, ARCH, "Toolbox", 2, version, PROFESSIONAL, new String[]{"Base:1:" + version},
                                 files("toolbox.txt", commonText.substring(0, 1)), files("toolbox_" + ARCH + ".txt", archText.substring(0, 1)));
        return source;
    }

    private static InstallerBuilder builder(File source, InstallConfiguration configuration) throws Exception {
        return Fixtures.readArchives(Fixtures.injector(configuration, source), source);
    }

    /**
     * An installer the way a caller builds one for a folder that may hold an install.
     */
    private static Installer installer(File source, File target, int... products) throws Exception {
        final InstallerBuilder builder = builder(source, new Fixtures.ProfessionalConfiguration());
        final Installer installer = builder.buildInstaller(new ValidatedFikImpl("key", false, false, products), new Fixtures.ProfessionalConfiguration());
        if (target.isDirectory()) {
            // The file-list data is loaded only when the target exists, so the builder can plan
            // against what is already installed there.
            builder.loadFileListData(target);
        }
        return installer;
    }

    private static java.util.List<String> sorted(java.util.List<String> names) {
        // Sorts the caller's list in place and returns that same list.
        Collections.sort(names);
        return names;
    }
}
