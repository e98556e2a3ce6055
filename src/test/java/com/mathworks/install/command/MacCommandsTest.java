/*
 * Checks that the Mac licence manager service command fills its startup item from templates under
 * the install root. Running it a second time must keep a backup of each file it replaces. The
 * command writes to its fixed startup folder, so the test is skipped when that folder exists
 * already or its nearest existing parent cannot be written. Afterwards it removes everything it
 * created. java.io.tmpdir points at the JUnit temporary folder while the command runs and is
 * restored in finally.
 */
package com.mathworks.install.command;

import static com.mathworks.install.command.CommandTestSupport.factory;
import static com.mathworks.install.command.CommandTestSupport.option;
import static com.mathworks.install.command.InstallLicenseManagerServiceCommandMac.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mathworks.install.Fixtures.Handler;
import com.mathworks.install.Fixtures.TestPlatform;
import com.mathworks.install.InstallOptionType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacCommandsTest {
    @TempDir
    File tmp;

    /**
     * Writes where the command writes, /Library/StartupItems, and removes the folders it created.
     */
    @Test
    void licenceManagerStartupItemIsBuiltFromTheTemplatesKeepingABackupOfWhatItReplaces() throws Exception {
        assumeFalse(LMGR_STARTUP_FOLDER.exists(), "a startup item is installed already");
        final List<File> created = new ArrayList<>();
        // Walks up from the startup folder to the first ancestor that exists, recording each
        // missing folder deepest first. Cleanup can then delete them in that order, each child
        // before its parent.
        File existing = LMGR_STARTUP_FOLDER;
        for (; !existing.exists(); existing = existing.getParentFile()) {
            created.add(existing);
        }
        assumeTrue(existing.canWrite(), "no right to write " + existing);
        final String tmpDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.getAbsolutePath());
        try {
            final File root = new File(tmp, "root");
            final File templates = new File(root, "etc/" + LMGR_STARTUP_NAME);
            final File template = new File(templates, LMGR_STARTUP_NAME);
            // The template carries the path and user placeholders. The command is expected to
            // replace them with the install root's absolute path and the option's context, lmuser,
            // giving the text held in first.
            write(template, "start " + PATH_TO_MATLAB_TEMPLATE + "/etc as " + USER_NAME_FOR_LICENSE_MANAGER_TEMPLATE);
            write(new File(templates, STARTUP_PARAMETERS_PLIST_NAME), "<plist/>");
            final Command command = factory(new TestPlatform("maci64"), null)
                .createInstallLicenseManagerServiceCommand(option("lmuser", InstallOptionType.LICENSE_SERVICE), null);

            command.execute("maci64", root, new Handler());
            final String first = "start " + root.getAbsolutePath() + "/etc as lmuser";
            assertEquals(first, read(TARGET_LMGR_STARTUP_FILE));
            assertEquals("<plist/>", read(TARGET_STARTUP_PARAMETERS_PLIST_FILE));

            // A different second template makes it visible which run wrote the current file and
            // which run the backup came from.
            write(template, "again as " + USER_NAME_FOR_LICENSE_MANAGER_TEMPLATE);
            command.execute("maci64", root, new Handler());
            assertEquals("again as lmuser", read(TARGET_LMGR_STARTUP_FILE));
            // The second run is expected to move the first run's files aside into .bak- copies;
            // the plist backup holds the unchanged plist text.
            assertEquals(first, read(backupOf(TARGET_LMGR_STARTUP_FILE)));
            assertEquals("<plist/>", read(backupOf(TARGET_STARTUP_PARAMETERS_PLIST_FILE)));
        } finally {
            System.setProperty("java.io.tmpdir", tmpDir);
            // The folders recorded in created are deleted deepest first, so each parent is empty
            // by the time its own delete is attempted.
            FileUtils.deleteDirectory(LMGR_STARTUP_FOLDER);
            for (File folder : created) {
                folder.delete();
            }
        }
    }

    private static File backupOf(File file) {
        // Exactly one backup is expected per file, matched by the file's name followed by .bak-
        // and any suffix.
        final File[] backups = file.getParentFile().listFiles((folder, name) -> name.startsWith(file.getName() + ".bak-"));
        assertEquals(1, backups.length);
        return backups[0];
    }

    private static void write(File file, String text) throws IOException {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    private static String read(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }
}
