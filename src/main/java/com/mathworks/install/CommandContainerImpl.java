/*
 * Assembles command lists for four install phases from two sources: commands the install
 * configuration builds for the given products, and commands derived from each selected install
 * option. Each public method starts a fresh list, appends groups in a fixed order and returns them
 * as an array in that order. Products are first reduced to their distinct product data. Option
 * commands fall into two groups: license service, file association and custom options on one side,
 * and shortcuts, license files, symbolic links and preference deletion on the other. Post-install
 * emits both groups, pre-uninstall only the first and post-uninstall only the second. Uninstaller
 * files are copied only when ArchConditions.WINDOWS accepts the architecture.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.condition.ArchConditions;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Implementation of the {@link CommandContainer} interface.
 *
 * @see CommandContainer
 */
final class CommandContainerImpl implements CommandContainer {
    /**
     * Architecture string passed to every configuration call and used to name the bin/<arch>
     * directories copied for the uninstaller.
     */
    private final String arch;
    /**
     * Root of the install source; uninstaller files are copied from subdirectories under it.
     */
    private final String sourcePath;
    private final CommandFactory commandFactory;
    private final ServiceFactory serviceFactory;
    private final InstallConfiguration installConfiguration;
    private final IO io;
    private final InstallConfigurationPersistence installConfigurationPersistence;
    private final InstallerRequirements installerRequirements;
    /**
     * Passed only to the configuration's post-install command builder.
     */
    private final Properties properties;

    CommandContainerImpl(final String arch,
                         final String sourcePath,
                         final CommandFactory commandFactory,
                         final ServiceFactory serviceFactory,
                         final InstallConfiguration installConfiguration,
                         final IO io,
                         final InstallConfigurationPersistence installConfigurationPersistence,
                         final InstallerRequirements installerRequirements,
                         final Properties properties) {
        this.arch = arch;
        this.sourcePath = sourcePath;
        this.commandFactory = commandFactory;
        this.serviceFactory = serviceFactory;
        this.installConfiguration = installConfiguration;
        this.io = io;
        this.installConfigurationPersistence = installConfigurationPersistence;
        this.installerRequirements = installerRequirements;
        this.properties = properties;
    }

    /**
     * @see CommandContainer#getPreInstallCommands(InstallableProduct...)
     */
    public Command[] getPreInstallCommands(final InstallableProduct... products) {
        // Pre-install uses only configuration commands; no install options are consulted.
        final Collection<Command> commands = new ArrayList<Command>();

        addPreInstallCommandsForConfiguration(commands, products);

        return commands.toArray(new Command[commands.size()]);
    }

    /**
     * @see CommandContainer#getPostInstallCommands(InstallOption[], InstallableProduct...)
     */
    public Command[] getPostInstallCommands(final InstallOption[] options, final InstallableProduct... products) {
        final Collection<Command> commands = new ArrayList<Command>();

        // The order is: application registration, configuration post-install commands, uninstaller
        // copy (Windows only), uninstaller registration, first option group, second option group.
        addRegisterApplicationCommands(commands, products);
        addPostInstallCommandsForConfiguration(commands, products);
        addInstallUninstallerCommands(commands, products);
        addRegisterUninstallerCommands(commands, products);

        addPostInstallPreUninstallCommandsForOptions(options, products, commands);
        addPostInstallPostUninstallCommandsForOptions(options, products, commands);

        return commands.toArray(new Command[commands.size()]);
    }

    /**
     * @see CommandContainer#getPreUninstallCommands(InstallOption[], InstallableProduct...)
     */
    public Command[] getPreUninstallCommands(final InstallOption[] options, final InstallableProduct... products) {
        final Collection<Command> commands = new ArrayList<Command>();

        // Reuses the application registration and both the pre- and post-install configuration
        // command sets. It then adds only license service, file association and custom option
        // commands.
        addRegisterApplicationCommands(commands, products);
        addPreInstallCommandsForConfiguration(commands, products);
        addPostInstallCommandsForConfiguration(commands, products);

        addPostInstallPreUninstallCommandsForOptions(options, products, commands);

        return commands.toArray(new Command[commands.size()]);
    }

    /**
     * @see CommandContainer#getPostUninstallCommands(InstallOption[], InstallableProduct... )
     */
    public Command[] getPostUninstallCommands(final InstallOption[] options,
                                              final InstallableProduct... products) {
        final Collection<Command> commands = new ArrayList<Command>();

        // Uninstaller registration comes first, then configuration post-uninstall commands, then
        // shortcut, license file, symbolic link and preference-deletion option commands.
        addRegisterUninstallerCommands(commands, products);
        addPostUninstallCommandsForConfiguration(commands, products);

        addPostInstallPostUninstallCommandsForOptions(options, products, commands);

        return commands.toArray(new Command[commands.size()]);
    }

    private void addInstallUninstallerCommands(final Collection<Command> commands,
                                               final InstallableProduct[] products) {
        final Collection<Product> productCollection = getProductCollection(products);

        // The check uses the architecture and the distinct product data. When it fails, neither
        // the uninstaller copies nor the configuration write are added.
        if (ArchConditions.WINDOWS.isSatisfied(arch, productCollection)) {
            addInstallUninstaller(arch, sourcePath, commands, commandFactory);
        }
    }

    private void addPostInstallCommandsForConfiguration(final Collection<Command> commands,
                                                        final InstallableProduct[] products) {
        commands.addAll(Arrays.asList(installConfiguration.getPostInstallCommands(arch,
                                                                                  getProducts(products),
                                                                                  commandFactory,
                                                                                  serviceFactory,
                                                                                  io,
                                                                                  properties)));
    }

    private void addPostUninstallCommandsForConfiguration(final Collection<Command> commands,
                                                final InstallableProduct[] products) {
        commands.addAll(Arrays.asList(installConfiguration.getPostUninstallCommands(arch,
                                                                                    getProducts(products),
                                                                                    commandFactory,
                                                                                    io)));
    }

    private void addRegisterApplicationCommands(final Collection<Command> commands,
                                                final InstallableProduct[] products) {
        commands.addAll(Arrays.asList(installConfiguration.createRegisterApplicationCommands(arch,
                                                                                             getProducts(products),
                                                                                             commandFactory)));
    }

    private void addPreInstallCommandsForConfiguration(final Collection<Command> commands,
                                                       final InstallableProduct[] products) {
        commands.addAll(Arrays.asList(installConfiguration.getPreInstallCommands(arch,
                                                                                 getProducts(products),
                                                                                 commandFactory,
                                                                                 serviceFactory)));
    }

    private void addRegisterUninstallerCommands(final Collection<Command> commands,
                                                final InstallableProduct[] products) {
        commands.addAll(Arrays.asList(installConfiguration.createRegisterUninstallerCommands(arch,
                                                                                             getProducts(products),
                                                                                             commandFactory,
                                                                                             installerRequirements)));

    }

    private void addInstallUninstaller(final String arch,
                                       final String sourcePath,
                                       final Collection<Command> commands,
                                       final CommandFactory factory) {
        // fileFileFilter accepts only plain files, and the or-filter limits the bin/<arch> copy to
        // names ending in .ocx or .dll; the java copy uses trueFileFilter and excludes nothing.
        final IOFileFilter fileFilter = FileFilterUtils.fileFileFilter();
        final IOFileFilter fileAndSuffixFilter = FileFilterUtils.orFileFilter(FileFilterUtils.suffixFileFilter(".ocx"),
                                                                              FileFilterUtils.suffixFileFilter(".dll"));

        // Destinations are built without sourcePath, so they are relative paths handed to the
        // factory. Both bin copies target the same uninstall/bin/<arch> directory.
        commands.add(factory.createCopyFilesToInstallationCommand(buildPath(sourcePath, "utils", "uninstall"),
                                                                  buildPath("uninstall"),
                                                                  fileFilter));
        commands.add(factory.createCopyFilesToInstallationCommand(buildPath(sourcePath, "bin", arch),
                                                                  buildPath("uninstall", "bin", arch),
                                                                  fileAndSuffixFilter));
        commands.add(factory.createCopyFilesToInstallationCommand(buildPath(sourcePath, "utils", "uninstall", "bin", arch),
                                                                  buildPath("uninstall", "bin", arch),
                                                                  fileFilter));
        commands.add(factory.createCopyFilesToInstallationCommand(buildPath(sourcePath, "java"),
                                                                  buildPath("uninstall", "java"),
                                                                  FileFilterUtils.trueFileFilter()));

        // The configuration write comes after all four copies in the list.
        commands.add(factory.createWriteInstallConfigurationCommand(installConfigurationPersistence,
                                                                    installConfiguration));

    }

    /**
     * Appends File.separator after every part, including the last, so the result always ends with
     * a separator. Example: on a Unix system buildPath("a", "b") gives "a/b/"; no arguments give
     * an empty string.
     */
    private static String buildPath(final String... pathParts) {
        final StringBuilder builder = new StringBuilder();

        for (String part : pathParts) {
            builder.append(part).append(File.separator);
        }

        return builder.toString();
    }

    private static Product[] getProducts(final InstallableProduct[] products) {
        // The set removes duplicate product data, so the array may hold fewer entries than
        // products.
        return getProductCollection(products).toArray(new Product[0]);
    }

    private static Collection<Product> getProductCollection(final InstallableProduct[] products) {
        // Duplicates are judged by the product data's equals and hashCode, and HashSet iteration
        // order does not follow the input order. Each call builds a new set.
        final Collection<Product> collection = new HashSet<Product>();
        for (final InstallableProduct product : products) {
            collection.add(product.getProductData());
        }
        return collection;
    }

    private void addPostInstallPostUninstallCommandsForOptions(final InstallOption[] options,
                                                     final InstallableProduct[] products,
                                                     final Collection<Command> commands) {
        // With an empty product array, no option commands are produced even for selected options.
        if (products.length > 0) {
            for (final InstallOption option : options) {
                addPostUninstallCommandsForOption(commands, products, option);
            }
        }
    }

    /**
     * Unselected options and types without a case here add nothing. SYMBOLIC_LINK is the only case
     * that uses the product list.
     */
    private void addPostUninstallCommandsForOption(final Collection<Command> commands,
                                                   final InstallableProduct[] products,
                                                   final InstallOption option) {
        if (option.isSelected()) {
            switch (option.getType()) {
                case DESKTOP_SHORTCUT:
                    commands.addAll(Arrays.asList(installConfiguration.createDesktopShortcutCommands(arch,
                                                                                                     commandFactory,
                                                                                                     installerRequirements)));
                    break;
                case START_MENU_SHORTCUT:
                    commands.addAll(Arrays.asList(installConfiguration.createStartMenuShortcutCommands(arch,
                                                                                                       commandFactory,
                                                                                                       installerRequirements)));
                    break;
                // All three license file types produce the same single command, which receives the
                // option itself.
                case SERVER_LICENSE_FILE:
                case CLIENT_LICENSE_FILE:
                case SERVER_AND_CLIENT_LICENSE_FILE:
                    commands.add(commandFactory.createWriteLicenseFileCommand(option));
                    break;
                case SYMBOLIC_LINK:
                    commands.addAll(Arrays.asList(installConfiguration.createSymbolicLinkCommands(getProducts(products),
                                                                                                  arch,
                                                                                                  option,
                                                                                                  commandFactory)));
                    break;
                case DELETE_PREFERENCES:
                    commands.add(commandFactory.createDeletePreferencesCommand(option));
                    break;
                default:
                    break;
            }
        }
    }

    private void addPostInstallPreUninstallCommandsForOptions(final InstallOption[] options,
                                                     final InstallableProduct[] products,
                                                     final Collection<Command> commands) {
        if (products.length > 0) {
            for (final InstallOption option : options) {
                addPreUninstallCommandsForOption(commands, option);
            }
        }
    }

    /**
     * Handles LICENSE_SERVICE, FILE_ASSOCIATION and CUSTOM; unselected options and other types add
     * nothing.
     */
    private void addPreUninstallCommandsForOption(final Collection<Command> commands,
                                                      final InstallOption option) {
        if (option.isSelected()) {
            switch (option.getType()) {
                case LICENSE_SERVICE:
                    // A new license manager service object is created for each selected license
                    // service option.
                    commands.add(commandFactory.createInstallLicenseManagerServiceCommand(option,
                                                                                          serviceFactory.createLicenseManagerService()));
                    break;
                case FILE_ASSOCIATION:
                    commands.add(commandFactory.createFileAssociationCommand(option));
                    break;
                case CUSTOM:
                    // A custom option builds its own commands from the two factories, and all of
                    // them are appended in the order returned.
                    commands.addAll(Arrays.asList(option.getCommands(commandFactory, serviceFactory)));
                    break;
                default:
                    break;
            }
        }
    }
}
