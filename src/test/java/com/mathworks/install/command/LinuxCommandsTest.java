/*
 * Runs the Linux factory's commands against folders under a JUnit temporary directory and checks
 * the files they leave behind. Each test builds a command, calls execute with an install root, and
 * inspects the filesystem. Where it matters, it then calls undo to see what gets removed. The
 * factory comes from CommandTestSupport.factory with a glnxa64 platform and no bat setting. One
 * Handler serves each test instance, so the licence helper can check that no exceptions were
 * reported to it.
 */
package com.mathworks.install.command;

import static com.mathworks.install.command.CommandTestSupport.factory;
import static com.mathworks.install.command.CommandTestSupport.option;
import static org.junit.jupiter.api.Assertions.*;

import com.mathworks.install.Fixtures.Handler;
import com.mathworks.install.Fixtures.TestPlatform;
import com.mathworks.install.InstallOptionType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinuxCommandsTest {
    private static final String ARCH = "glnxa64";

    @TempDir
    File tmp;

    private final CommandFactory linux = factory(new TestPlatform("glnxa64"), null);
    private final Handler handler = new Handler();

    @Test
    void symbolicLinkIsCreatedOnExecuteAndRemovedOnUndoWhileItPointsIntoTheRoot() throws Exception {
        final File root = new File(tmp, "root");
        final File bin = new File(tmp, "usr/bin");
        // The option's context is the folder that receives the link, and the second argument is
        // the link target relative to the install root.
        final Command command = linux.createSymbolicLinkCommand(option(bin.getAbsolutePath(), InstallOptionType.SYMBOLIC_LINK), "bin/app");
        final Path link = new File(bin, "app").toPath();

        command.execute(ARCH, root, handler);
        assertEquals(new File(root, "bin/app").toPath(), Files.readSymbolicLink(link));

        // Undo with an unrelated root leaves the link in place because the link does not point
        // into that root; only undo with the root it targets deletes it.
        command.undo(ARCH, new File(tmp, "other"), handler);
        assertTrue(Files.isSymbolicLink(link));
        command.undo(ARCH, root, handler);
        // NOFOLLOW_LINKS tests for the link itself, so a link left behind whose target is missing
        // would still count as present.
        assertFalse(Files.exists(link, LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    void licenceTextIsWrittenAsTheFilesOfTheOptionsKindAndNothingWithoutText() throws Exception {
        assertEquals(Arrays.asList("network.lic"), writeLicence(InstallOptionType.CLIENT_LICENSE_FILE, "TEXT"));
        assertEquals(Arrays.asList("license.dat"), writeLicence(InstallOptionType.SERVER_LICENSE_FILE, "TEXT"));
        assertEquals(Arrays.asList("license.dat", "network.lic"), writeLicence(InstallOptionType.SERVER_AND_CLIENT_LICENSE_FILE, "TEXT"));
        // With no licence text nothing is written, so the licenses folder holds no files and the
        // helper returns an empty list.
        assertEquals(Collections.emptyList(), writeLicence(InstallOptionType.SERVER_AND_CLIENT_LICENSE_FILE, null));
    }

    private List<String> writeLicence(InstallOptionType type, String text) throws Exception {
        // Each case gets its own root named from type and text, for example
        // CLIENT_LICENSE_FILE-TEXT, so the four calls do not see each other's files.
        final File root = new File(tmp, type + "-" + text);
        linux.createWriteLicenseFileCommand(option(text, type)).execute(ARCH, root, handler);
        final List<String> names = new ArrayList<>();
        final File[] files = new File(root, "licenses").listFiles();
        // listFiles returns null when the licenses folder was never created, as with null text,
        // and that is treated as no files.
        for (File file : files == null ? new File[0] : files) {
            assertEquals(text, FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            names.add(file.getName());
        }
        // Sorting makes the comparison independent of the order in which listFiles returns names.
        Collections.sort(names);
        assertTrue(handler.exceptions.isEmpty());
        return names;
    }

    @Test
    void classPathListsThePatchFolderAndEachJcpTextAndGoesWhenNoJcpIsLeft() throws Exception {
        final File local = new File(tmp, "toolbox/local");
        final File a = new File(local, "classpath/a.jcp");
        final File b = new File(local, "classpath/b.jcp");
        // The spaces and blank line around lib/a.jar are expected to be stripped, since the
        // entries compare equal to plain text. c.txt does not end in .jcp and must not be listed.
        FileUtils.writeStringToFile(a, "  lib/a.jar\n\n", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(b, "lib/b.jar", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(local, "classpath/c.txt"), "not listed", StandardCharsets.UTF_8);
        final File classPath = new File(local, "classpath.txt");
        final Command command = linux.createGenerateClasspathCommand();

        command.execute(ARCH, tmp, handler);
        final List<String> lines = Files.readAllLines(classPath.toPath());
        // The expected layout is a comment line, then the java/patch folder, then one line per jcp
        // entry in no fixed order, which is why only the entries are sorted.
        assertTrue(lines.get(0).startsWith("#"));
        assertTrue(lines.get(1).endsWith("/java/patch"));
        final List<String> entries = new ArrayList<>(lines.subList(2, lines.size()));
        Collections.sort(entries);
        assertEquals(Arrays.asList("lib/a.jar", "lib/b.jar"), entries);

        // Both jcp files are deleted first, so undo runs with none left and is expected to remove
        // classpath.txt.
        assertTrue(a.delete() && b.delete());
        command.undo(ARCH, tmp, handler);
        assertFalse(classPath.exists());
    }
}
