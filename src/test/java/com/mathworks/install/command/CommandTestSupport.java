/*
 * Helpers the command tests share: loading the two native libraries, making install options, and
 * building the CommandFactory through the injector setup a caller uses, with a chosen platform.
 * Also holds an AppLogger that keeps the messages it is given.
 */
package com.mathworks.install.command;

import com.mathworks.install.Fixtures;
import com.mathworks.install.InstallConfigurationAdapter;
import com.mathworks.install.InstallOption;
import com.mathworks.install.InstallOptionImpl;
import com.mathworks.install.InstallOptionType;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Shared by the command tests: the natives, the factory a caller's injector picks, and a log.
 */
final class CommandTestSupport {
    private CommandTestSupport() {
    }

    static void loadNatives() {
        for (String lib : new String[]{"instutil", "mwinstall"}) {
            // Each library is looked up in the folder named by the native.dir system property,
            // under the file name System.mapLibraryName gives for this platform. The path is made
            // absolute because System.load takes an absolute path.
            System.load(new File(System.getProperty("native.dir"), System.mapLibraryName(lib)).getAbsolutePath());
        }
    }

    static InstallOption option(String context, InstallOptionType type) {
        return new InstallOptionImpl(context, true, type);
    }

    /**
     * The CommandFactory an injector built as a caller builds it gives for this platform and "bat".
     */
    static CommandFactory factory(final Platform platform, String bat) {
        final Properties properties = new Properties();
        // When bat is null the property is left unset rather than given a value, so tests can
        // check the injector's choice with no bat setting at all, as well as with an explicit
        // "false".
        if (bat != null) {
            properties.setProperty("bat", bat);
        }
        // The extra module binds Platform to the given instance, so the factory the injector picks
        // depends on that platform's architecture.
        return Fixtures.injector(new InstallConfigurationAdapter(), properties, binder -> binder.bind(Platform.class).toInstance(platform))
            .getInstance(CommandFactory.class);
    }

    static final class Log implements AppLogger {
        /**
         * logMsg appends here in call order and debugMsg output is dropped, so tests can assert
         * only on what commands log with logMsg.
         */
        final List<String> messages = new ArrayList<>();

        public void logMsg(String message) {
            messages.add(message);
        }

        public void debugMsg(String message) {
        }

        public String getPath() {
            return "";
        }
    }
}
