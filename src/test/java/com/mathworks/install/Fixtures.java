/*
 * Tests write zip installation inputs to disk and read them back through the real Guice wiring.
 * productArchives writes one common archive and one architecture archive per product, each holding
 * product and component definition XML plus a component zip, and Archive.write adds a contents
 * entry first that lists them. A typical test writes archives into a folder, builds an injector
 * with that folder or a properties root, and calls readArchives to get a loaded InstallerBuilder.
 * Handler and Observer record what the installer reports, so a test can assert on alerts, retry
 * questions, cancels, events and units.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.google.inject.util.Modules;
import com.mathworks.install.status.InstallStatusObserverAdapter;
import com.mathworks.instutil.DefaultSecurityOverrideImpl;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.ExecutorServiceManagerImpl;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.logging.AppLoggerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Builds sample installation archives and the injector a caller makes, for the tests.
 */
public final class Fixtures {
    /**
     * The host's own arch, so default archives match the machine that runs the tests; PLATFORMS
     * lists it along with win32 and win64, which makes every definition apply here and on both
     * Windows archs.
     */
    static final String ARCH = new PlatformImpl().getArchString();
    private static final String PLATFORMS = "<platformList><platform>" + ARCH
        + "</platform><platform>win32</platform><platform>win64</platform></platformList>";

    private Fixtures() {
    }

    /**
     * The injector a caller makes: InstallModule plus the bindings InstalledProductFactory binds,
     * with the "root" property set to the source folder; overrides replace InstallModule's
     * bindings.
     */
    static Injector injector(InstallConfiguration configuration, File sourceRoot, Module... overrides) {
        final Properties properties = new Properties();
        // A null source root leaves the root property unset, so the Properties binding stays
        // empty.
        if (sourceRoot != null) {
            properties.setProperty("root", sourceRoot.getAbsolutePath());
        }
        return injector(configuration, properties, overrides);
    }

    public static Injector injector(InstallConfiguration configuration, final Properties properties, Module... overrides) {
        final Module callerModule = new AbstractModule() {
            @Override
            protected void configure() {
                // One executor manager is shared by everything this injector creates.
                bind(ExecutorServiceManager.class).to(ExecutorServiceManagerImpl.class).in(Scopes.SINGLETON);
                bind(AppLogger.class).toInstance(new AppLoggerImpl());
                bind(SecurityOverride.class).toInstance(new DefaultSecurityOverrideImpl());
                bind(Machine.class).toInstance(new MachineInfo(""));
                bind(Properties.class).toInstance(properties);
                // All three requirement checks return false, so tests never depend on the real
                // account or on processes running on the host.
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
        };
        // InstallModule and callerModule are combined side by side, not layered, so they must not
        // bind the same key. Only the overrides replace bindings, and they may replace ones from
        // either module.
        return Guice.createInjector(Modules.override(new InstallModule(configuration), callerModule).with(overrides));
    }

    /**
     * A platform that reports the given architecture.
     */
    public static final class TestPlatform implements Platform {
        private final String arch;
        /**
         * Public and mutable, so a test can lower the path limit after construction; the default
         * is 2047.
         */
        public int maxPathLength = 2047;

        public TestPlatform(String arch) {
            this.arch = arch;
        }

        public String getArchString() {
            return arch;
        }

        public boolean isWindows() {
            // A prefix test, so any arch beginning with win, such as win64, counts as Windows.
            return arch.startsWith("win");
        }

        public boolean isMac() {
            return arch.startsWith("mac");
        }

        public int getMaxPathLength() {
            return maxPathLength;
        }
    }

    /**
     * A configuration that supports the professional usage.
     */
    public static class ProfessionalConfiguration extends InstallConfigurationAdapter {
        @Override
        public boolean isSupported(String usage) {
            return "professional".equals(usage);
        }

        @Override
        public String getUsageId() {
            return "professional";
        }

        @Override
        public String getUsageString() {
            return "Professional";
        }
    }

    /**
     * A product definition; components are "fileName:version" and are needed on this
     * architecture; usages null leaves out the installerUsage element.
     */
    static String product(String name, int number, String version, String[] usages, String... components) {
        // Same as the full form with no required products.
        return product(name, number, version, usages, new String[0], components);
    }

    static String product(String name, int number, String version, String[] usages, String[] requiredProducts, String... components) {
        // Product number 1 marks the controlling product. The license name is the product name,
        // and the platform list applies to the product and to each component.
        final StringBuilder xml = new StringBuilder("<productData><productName>").append(name)
            .append("</productName><productNumber>").append(number).append("</productNumber><productVersion>")
            .append(version).append("</productVersion><isControllingProduct>").append(number == 1)
            .append("</isControllingProduct><licenseName>").append(name).append("</licenseName>").append(PLATFORMS).append("<dependsOn>");
        for (String component : components) {
            // Each component must contain a colon. For example, "foo1_0_common.zip:1.0" splits
            // into the name foo1_0_common.zip and the version 1.0.
            final String[] parts = component.split(":");
            xml.append("<component><name>").append(parts[0]).append("</name><version>").append(parts[1])
                .append("</version>").append(PLATFORMS).append("</component>");
        }
        xml.append("</dependsOn><requiredProducts>");
        for (String required : requiredProducts) {
            // Required products are given as "name:number:version". For example, "Base:1:2.0"
            // writes product number 1, version 2.0, and isControllingProduct true.
            final String[] parts = required.split(":");
            xml.append("<product><productName>").append(parts[0]).append("</productName><productNumber>").append(parts[1])
                .append("</productNumber><productVersion>").append(parts[2]).append("</productVersion><isControllingProduct>")
                .append("1".equals(parts[1])).append("</isControllingProduct></product>");
        }
        xml.append("</requiredProducts>");
        // Null leaves the installerUsage element out entirely, while an empty array writes an
        // empty element, so tests can tell the two cases apart.
        if (usages != null) {
            xml.append("<installerUsage>");
            for (String usage : usages) {
                xml.append("<usage>").append(usage).append("</usage>");
            }
            xml.append("</installerUsage>");
        }
        return xml.append("<releaseFamily>R1</releaseFamily></productData>").toString();
    }

    /**
     * A component definition; a manifest names the list of files copied from the source root.
     */
    static String component(String fileName, String version, long bytes, String manifest) {
        // numFiles is always 1, the type is always x, and the manifest attribute appears only when
        // manifest is non-null.
        return "<componentData><component><componentBaseName>" + fileName + "</componentBaseName><componentFileName"
            + (manifest == null ? "" : " manifest=\"" + manifest + "\"") + ">" + fileName + "</componentFileName>" + PLATFORMS
            + "<componentVersion>" + version + "</componentVersion><numFiles>1</numFiles>"
            + "<releaseFamily>R1</releaseFamily><type>x</type><uncompressedBytes>" + bytes
            + "</uncompressedBytes></component></componentData>";
    }

    /**
     * Writes a zip; an entry whose text starts with "->" is a symbolic link to the rest.
     */
    static File zip(File zipFile, Map<String, ?> entries) throws IOException {
        try (OutputStream out = new FileOutputStream(zipFile)) {
            out.write(zipBytes(entries));
        }
        return zipFile;
    }

    static byte[] zipBytes(Map<String, ?> entries) throws IOException {
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(bytes)) {
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                // Byte arrays are written as they are. Any other value is written as the UTF-8
                // bytes of its text, with a leading link marker removed.
                final byte[] data = entry.getValue() instanceof byte[] ? (byte[]) entry.getValue()
                    : entry.getValue().toString().replaceFirst("^->", "").getBytes(StandardCharsets.UTF_8);
                final ZipArchiveEntry zipEntry = new ZipArchiveEntry(entry.getKey());
                // The check works on the value's text, so a byte array is never taken as a link.
                final boolean link = entry.getValue().toString().startsWith("->");
                // These are Unix mode bits: 0120777 is a symbolic link open to all, .sh entries
                // get 0100755 (a regular, executable file), and all others get 0100644 (a regular
                // file, writable only by its owner).
                zipEntry.setUnixMode(link ? 0120777 : entry.getKey().endsWith(".sh") ? 0100755 : 0100644);
                zip.putArchiveEntry(zipEntry);
                zip.write(data);
                zip.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * An installation archive: its definitions and component zips, listed in its contents entry.
     */
    static final class Archive {
        /**
         * Insertion order is kept, so entries appear in the zip in the order the builder calls
         * were made.
         */
        private final Map<String, Object> entries = new LinkedHashMap<>();
        private final List<String> definitions = new ArrayList<>();
        private final List<String> componentFiles = new ArrayList<>();
        private final List<String> manifests = new ArrayList<>();

        Archive definition(String entryName, String xml) {
            definitions.add(entryName);
            entries.put(entryName, xml);
            return this;
        }

        Archive componentZip(String entryName, Map<String, ?> files) throws IOException {
            componentFiles.add(entryName);
            entries.put(entryName, zipBytes(files));
            return this;
        }

        Archive manifest(String entryName, String fileList) {
            manifests.add(entryName);
            entries.put(entryName, fileList);
            return this;
        }

        String contents() {
            final StringBuilder xml = new StringBuilder("<contents>");
            definitions.forEach(name -> xml.append("<definitions>").append(name).append("</definitions>"));
            componentFiles.forEach(name -> xml.append("<componentFiles>").append(name).append("</componentFiles>"));
            manifests.forEach(name -> xml.append("<manifests>").append(name).append("</manifests>"));
            return xml.append("</contents>").toString();
        }

        File write(File zipFile) throws IOException {
            final Map<String, Object> all = new LinkedHashMap<>();
            // The contents entry is named after the zip file's base name and placed first; for
            // example, foo1_0_common.zip gets mwcontents_foo1_0_common.xml.
            all.put("mwcontents_" + zipFile.getName().replaceFirst("\\.zip$", "") + ".xml", contents());
            all.putAll(entries);
            return zip(zipFile, all);
        }
    }

    /**
     * Writes the common and architecture archives of one product with one component zip each.
     */
    static void productArchives(File folder, String name, int number, String version, String[] usages,
                                Map<String, ?> commonFiles, Map<String, ?> archFiles) throws IOException {
        productArchives(folder, ARCH, name, number, version, usages, new String[0], commonFiles, archFiles);
    }

    static void productArchives(File folder, String archString, String name, int number, String version, String[] usages,
                                String[] requiredProducts, Map<String, ?> commonFiles, Map<String, ?> archFiles) throws IOException {
        // For name Foo and version 1.0, base is foo1_0, giving foo1_0_common.zip and, on win64,
        // foo1_0_win64.zip.
        final String base = name.toLowerCase() + version.replace('.', '_');
        final String common = base + "_common.zip";
        final String arch = base + "_" + archString + ".zip";
        // Each archive holds a product definition whose only component is its own zip at the
        // product's version, a component definition sized from that zip's files, and the zip
        // itself; neither archive holds a manifest.
        new Archive().definition("productdata_" + base + "_common.xml", product(name, number, version, usages, requiredProducts, common + ":" + version))
            .definition("componentdata_" + base + "_common.xml", component(common, version, size(commonFiles), null))
            .componentZip(common, commonFiles).write(new File(folder, common));
        new Archive().definition("productdata_" + base + "_" + archString + ".xml", product(name, number, version, usages, requiredProducts, arch + ":" + version))
            .definition("componentdata_" + base + "_" + archString + ".xml", component(arch, version, size(archFiles), null))
            .componentZip(arch, archFiles).write(new File(folder, arch));
    }

    /**
     * The bytes a component's files take once written; links take none.
     */
    static long size(Map<String, ?> files) {
        long size = 0;
        for (Object value : files.values()) {
            // Link entries are skipped because they write no file bytes; for example, files("a",
            // "hi", "b", "->a") sizes to 2.
            if (!value.toString().startsWith("->")) {
                size += value instanceof byte[] ? ((byte[]) value).length : value.toString().getBytes(StandardCharsets.UTF_8).length;
            }
        }
        return size;
    }

    static Map<String, Object> files(Object... namesAndContents) {
        final Map<String, Object> files = new LinkedHashMap<>();
        // Takes alternating name and content pairs, so the count must be even and each name must
        // be a String; a later duplicate name replaces the earlier content and keeps its first
        // position.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            files.put((String) namesAndContents[i], namesAndContents[i + 1]);
        }
        return files;
    }

    static InstallerBuilder readArchives(Injector injector, File... folders) throws CorruptedArchivesException {
        final InstallerBuilder builder = injector.getInstance(InstallerBuilder.class);
        // The start call comes before the finish call, so the builder that is returned has
        // finished reading every given folder.
        builder.startReadingArchives(folders);
        builder.finishReadingArchives();
        return builder;
    }

    /**
     * Records what it is told; agrees to retry as many times as "retries" says, and cancels once
     * cancelAfter task-state checks have passed.
     */
    public static class Handler implements InstallFlowControlHandler {
        public final List<String> alerts = new ArrayList<>();
        public final List<String> retryQuestions = new ArrayList<>();
        public final List<Throwable> exceptions = new ArrayList<>();
        public int retries;
        /**
         * The default is Integer.MAX_VALUE, which in practice never cancels.
         */
        int cancelAfter = Integer.MAX_VALUE;

        public void checkTaskState() throws InterruptedException {
            // The decrement happens after the comparison. With cancelAfter 2, the first two checks
            // pass and the third throws, and once the counter reaches zero every later check
            // throws as well.
            if (cancelAfter-- <= 0) {
                throw new InterruptedException("cancelled");
            }
        }

        public void exception(Throwable throwable) {
            exceptions.add(throwable);
        }

        public void alert(String message) {
            alerts.add(message);
        }

        public void alert(String title, String message) {
            // Titled alerts are stored as "title: message", so tests check a single list for both
            // kinds.
            alerts.add(title + ": " + message);
        }

        public boolean shouldRetry(String title, String message, Throwable throwable) {
            retryQuestions.add(message);
            // Every question is recorded. With retries set to 1, the first question returns true
            // and all later ones return false.
            return retries-- > 0;
        }

        public void exitImmediately(Throwable throwable) {
            // Recorded in the same list as exception, so a test sees both kinds together.
            exceptions.add(throwable);
        }
    }

    /**
     * Records the events it hears, one line each, and adds up the units.
     */
    static class Observer extends InstallStatusObserverAdapter {
        final List<String> events = new ArrayList<>();
        /**
         * A running total of every updateUnits count.
         */
        long units;

        @Override
        public void addProduct(String productName) {
            events.add("addProduct " + productName);
        }

        @Override
        public void removeProduct(String productName) {
            events.add("removeProduct " + productName);
        }

        @Override
        public void addComponent(String componentName) {
            events.add("addComponent " + componentName);
        }

        @Override
        public void removeComponent(String componentName) {
            events.add("removeComponent " + componentName);
        }

        @Override
        public void addFile(File file) {
            // Only the file's name is recorded, not its path.
            events.add("addFile " + file.getName());
        }

        @Override
        public void removeFile(File file) {
            events.add("removeFile " + file.getName());
        }

        @Override
        public void updateUnits(long newUnits) {
            units += newUnits;
        }

        @Override
        public void finished() {
            events.add("finished");
        }

        @Override
        public void postInstall() {
            events.add("postInstall");
        }

        @Override
        public void preInstall() {
            events.add("preInstall");
        }
    }
}
