/*
 * Checks which install options an Installer offers for each platform and product selection, how
 * options supplied by the caller change the total install units, and into which uninstall phase
 * CommandContainer puts each option type. emptyInstaller builds an installer for a given
 * architecture whose key allows no products. describe turns options into "TYPE context selected"
 * strings so they can be compared as text. named and the proxy CommandFactory create commands
 * whose toString is the name of the factory method that made them, so command lists can be checked
 * as sorted names.
 */
package com.mathworks.install;

import static com.mathworks.install.Fixtures.ARCH;
import static com.mathworks.install.Fixtures.files;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.Platform;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionsTest {
    @TempDir
    File temp;

    @Test
    void offersTheDefaultOptionsOfThePlatform() {
        // Each row holds an architecture, the context expected on FILE_ASSOCIATION and the
        // selected flag expected on SYMBOLIC_LINK; only maci64 expects the symbolic link to be
        // selected.
        final String[][] platforms = {{"glnxa64", ".mex", "false"}, {"maci64", ".mex", "true"}, {"win32", ".mexw32", "false"}, {"win64", ".mexw64", "false"}};
        for (String[] platform : platforms) {
            final Installer installer = emptyInstaller(platform[0]);

            // product(1) is the only number for which product() passes true as its fourth
            // constructor argument.
            final List<String> options = describe(installer.getInstallOptionsForCurrentProductSelection(product(1)));

            assertTrue(options.contains("CLIENT_LICENSE_FILE null true"), platform[0]);
            assertTrue(options.contains("FILE_ASSOCIATION " + platform[1] + " true"), platform[0]);
            assertTrue(options.contains("SYMBOLIC_LINK /usr/local/bin " + platform[2]), platform[0]);
            // The two spaces mean both shortcut options have an empty context, since describe puts
            // a space on each side of the context.
            assertTrue(options.contains("START_MENU_SHORTCUT  true") && options.contains("DESKTOP_SHORTCUT  false"), platform[0]);
            // The preferences option is checked on every platform, and the same description is
            // expected on all of them.
            assertEquals("DELETE_PREFERENCES null false", describe(installer.getDefaultPreferencesOption()));
        }
    }

    @Test
    void theLicenceManagerAndProduct94ChangeTheOptions() {
        final Installer installer = emptyInstaller(ARCH);
        // The LICENSE_SERVICE option is expected to carry the name of the user running the test as
        // its context.
        final String user = System.getProperty("user.name");

        final List<String> managerOnly = describe(installer.getInstallOptionsForCurrentProductSelection(product(0)));
        final List<String> managerAndOthers = describe(installer.getInstallOptionsForCurrentProductSelection(product(0), product(1)));
        final List<String> product94 = describe(installer.getInstallOptionsForCurrentProductSelection(product(94)));

        // Only the first two options are checked, so any options that follow them don't affect
        // this assertion.
        assertEquals(Arrays.asList("LICENSE_SERVICE " + user + " true", "SERVER_LICENSE_FILE null true"), managerOnly.subList(0, 2));
        // With product 0 alone there must be no deselected start-menu shortcut, and no
        // SYMBOLIC_LINK entry anywhere in the list.
        assertFalse(managerOnly.contains("START_MENU_SHORTCUT  false") || managerOnly.toString().contains("SYMBOLIC_LINK"));
        // Adding another product to product 0 changes the second option from SERVER_LICENSE_FILE
        // to SERVER_AND_CLIENT_LICENSE_FILE.
        assertEquals(Arrays.asList("LICENSE_SERVICE " + user + " true", "SERVER_AND_CLIENT_LICENSE_FILE null true"), managerAndOthers.subList(0, 2));
        // Product 94 alone yields exactly one option, the client license file.
        assertEquals(Arrays.asList("CLIENT_LICENSE_FILE null true"), product94);
    }

    @Test
    void keepsTheCallersUninstallOptionsOnlyWhileAControllingProductIsSelected() throws Exception {
        Fixtures.productArchives(temp, "Base", 1, "1.0", new String[]{"professional"}, files("a.txt", "a"), files("b.txt", "b"));
        Fixtures.productArchives(temp, "Toolbox", 2, "1.0", new String[]{"professional"}, files("c.txt", "c"), files("d.txt", "d"));
        // The key allows both products, so Base and Toolbox are both selected at the start.
        final Installer installer = Fixtures.readArchives(Fixtures.injector(new Fixtures.ProfessionalConfiguration(), temp), temp)
            .buildInstaller(new ValidatedFikImpl("key", false, false, new int[]{1, 2}), new Fixtures.ProfessionalConfiguration());
        final File target = new File(temp, "target");
        // One option is selected and has two commands, and the other is deselected and has three,
        // which tells the two apart in the unit totals.
        final InstallOption[] callerOptions = {custom(true, 2), custom(false, 3)};

        installer.setUninstallOptions();
        final long withoutCallerOptions = installer.getInstallTotalUnits(target);
        installer.setUninstallOptions(callerOptions);
        // Worked numbers: the selected option's two commands add 2 × 1048576 units, and the
        // deselected option's three commands add nothing.
        assertEquals(withoutCallerOptions + 2 * 1048576L, installer.getInstallTotalUnits(target));

        // Deselecting the first available product leaves no controlling product selected, so the
        // options the caller passes in after this are expected to add no units.
        installer.getAvailableProducts()[0].setSelected(false);
        installer.setUninstallOptions();
        final long withoutControllingProduct = installer.getInstallTotalUnits(target);
        installer.setUninstallOptions(callerOptions);
        assertEquals(withoutControllingProduct, installer.getInstallTotalUnits(target));
    }

    @Test
    void eachOptionTypeReachesTheCommandsOfItsPhase() {
        // Any factory method that returns Command gives a command named after that method. equals
        // compares by identity, hashCode uses the identity hash, and every other method returns
        // the string "factory".
        final CommandFactory factory = (CommandFactory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CommandFactory.class},
            (proxy, method, args) -> method.getReturnType() == Command.class ? named(method.getName()) : "equals".equals(method.getName())
                ? proxy == args[0] : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : "factory");
        // Overriding the three shortcut and link creators sends them through the proxy factory, so
        // their commands carry factory method names too.
        final InstallConfiguration configuration = new InstallConfigurationAdapter() {
            @Override
            public Command[] createDesktopShortcutCommands(String arch, CommandFactory commandFactory, InstallerRequirements requirements) {
                return new Command[]{commandFactory.createDesktopShortcutCommand("a", "b", "c", "d")};
            }

            @Override
            public Command[] createStartMenuShortcutCommands(String arch, CommandFactory commandFactory, InstallerRequirements requirements) {
                return new Command[]{commandFactory.createStartMenuShortcutCommand("a", "b", "c", "d", "e")};
            }

            @Override
            public Command[] createSymbolicLinkCommands(Product[] products, String arch, InstallOption option, CommandFactory commandFactory) {
                return new Command[]{commandFactory.createSymbolicLinkCommand(option, "bin/tool")};
            }
        };
        // Binding the proxy as CommandFactory makes the container that Guice builds create all of
        // its commands through it.
        final CommandContainer container = Fixtures.injector(configuration, (File) null, new AbstractModule() {
            @Override
            protected void configure() {
                bind(CommandFactory.class).toInstance(factory);
            }
        }).getInstance(CommandContainer.class);
        final List<InstallOption> options = new ArrayList<>();
        for (InstallOptionType type : InstallOptionType.values()) {
            // One option per type: CUSTOM is replaced by a selected custom option with a single
            // command, and every other option is selected except SERVER_LICENSE_FILE.
            options.add(type == InstallOptionType.CUSTOM ? custom(true, 1) : new InstallOptionImpl("context", type != InstallOptionType.SERVER_LICENSE_FILE, type));
        }
        final InstallOption[] optionArray = options.toArray(new InstallOption[0]);
        final InstallableProduct product = new InstallableProductImpl(product(1), new ComponentData[0]);

        // Sorting the names makes the check independent of the order in which the container
        // produces commands.
        assertEquals(Arrays.asList("createFileAssociationCommand", "createInstallLicenseManagerServiceCommand", "custom"),
                     sortedNames(container.getPreUninstallCommands(optionArray, product)));
        assertEquals(Arrays.asList("createDeletePreferencesCommand", "createDesktopShortcutCommand", "createStartMenuShortcutCommand",
                                   "createSymbolicLinkCommand", "createWriteLicenseFileCommand", "createWriteLicenseFileCommand"),
                     sortedNames(container.getPostUninstallCommands(optionArray, product)));
        // The overload that takes no product gives no post-uninstall commands for the same
        // options.
        assertEquals(0, container.getPostUninstallCommands(optionArray).length);
    }

    private static Command named(String name) {
        // The proxy answers toString with the name and returns null for every other method, so
        // execute and undo do nothing.
        return (Command) Proxy.newProxyInstance(OptionsTest.class.getClassLoader(), new Class<?>[]{Command.class},
                                                (proxy, method, args) -> "toString".equals(method.getName()) ? name : null);
    }

    private static List<String> sortedNames(Command[] commands) {
        final List<String> names = new ArrayList<>();
        for (Command command : commands) {
            names.add(command.toString());
        }
        // A null comparator sorts the names in their natural String order.
        names.sort(null);
        return names;
    }

    /**
     * A custom option whose commands are the given number of commands named "custom".
     */
    private static InstallOption custom(final boolean selected, final int commands) {
        // The context is always null and setContext ignores its argument, so describe would print
        // "null" as the context.
        return new InstallOption() {
            public String getContext() {
                return null;
            }

            public void setContext(String context) {
            }

            public boolean isSelected() {
                return selected;
            }

            public InstallOptionType getType() {
                return InstallOptionType.CUSTOM;
            }

            public Command[] getCommands(CommandFactory commandFactory, ServiceFactory serviceFactory) {
                final Command[] result = new Command[commands];
                // Every slot holds the same command instance, and only the count matters to the
                // callers.
                Arrays.fill(result, named("custom"));
                return result;
            }
        };
    }

    private static Installer emptyInstaller(final String arch) {
        // No source folder is given and the platform is replaced with a TestPlatform for the
        // requested architecture.
        final Injector injector = Fixtures.injector(new Fixtures.ProfessionalConfiguration(), (File) null, new AbstractModule() {
            @Override
            protected void configure() {
                bind(Platform.class).toInstance(new Fixtures.TestPlatform(arch));
            }
        });
        // An empty product-number array means the key allows no products.
        return injector.getInstance(InstallerBuilder.class).buildInstaller(new ValidatedFikImpl("key", false, false, new int[0]),
                                                                           new Fixtures.ProfessionalConfiguration());
    }

    private static Product product(int number) {
        // The fourth argument is true only for product number 1, and every product uses the
        // fixture architecture.
        return new ProductImpl("Product" + number, number, "1.0", number == 1, ARCH);
    }

    private static List<String> describe(InstallOption... options) {
        final List<String> descriptions = new ArrayList<>();
        for (InstallOption option : options) {
            // A null context is printed as "null" by string concatenation.
            descriptions.add(option.getType() + " " + option.getContext() + " " + option.isSelected());
        }
        return descriptions;
    }

    private static String describe(InstallOption option) {
        // Wraps a single option in an array and returns its only description.
        return describe(new InstallOption[]{option}).get(0);
    }
}
