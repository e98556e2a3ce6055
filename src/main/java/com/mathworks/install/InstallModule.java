/*
 * Guice module that wires the installer. configure binds core interfaces to their implementations
 * and installs the archive, command, service and input modules. The @Provides methods build the
 * objects whose type depends on the platform or that need values computed from other bindings. The
 * constructor takes two extension points, an InstallConfiguration and an archive module, and falls
 * back to InstallConfigurationAdapter and CommonsCompressModule when they are left out.
 * InstallerFactory receives three ProductInstallers: a named pre-installer, the
 * ProductInstallerImpl binding, and a named post-installer that runs the CommandContainer's
 * commands. CommandContainer is built from the platform arch string and the "root" installer
 * property.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.mathworks.install.archive.zip.commonscompress.CommonsCompressModule;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.command.CommandModule;
import com.mathworks.install.input.InputModule;
import com.mathworks.install.input.InstallationInputFileFactory;
import com.mathworks.install.input.XMLInstallationFileParser;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.install.service.ServiceModule;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.install.status.LoggingInstallStatusObserver;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.FileIO;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

public final class InstallModule extends AbstractModule
{
    public static final String LOGGING_STATUS_OBSERVER = "loggingStatusObserver";
    public static final String UNINSTALL_STATUS_FACTOR = "uninstallStatusFactor";

    /**
     * These private names tell apart the pre and post ProductInstaller arguments of
     * provideInstallerFactory from the unnamed one.
     */
    private static final String PRE_INSTALLER = "PreInstaller";
    private static final String POST_INSTALLER = "PostInstaller";

    private final InstallConfiguration installConfiguration;
    private final Module archiveModule;

    /**
     * Default wiring pairs the no-op configuration with the CommonsCompressModule archive module.
     */
    public InstallModule()
    {
        this(new InstallConfigurationAdapter());
    }

    public InstallModule(InstallConfiguration newInstallConfiguration)
    {
        this(newInstallConfiguration, new CommonsCompressModule());
    }

    public InstallModule(Module archiveModule)
    {
        this(new InstallConfigurationAdapter(), archiveModule);
    }

    /**
     * Each public constructor delegates here, so both fields are set in one place. Arguments are
     * stored without a null check.
     */
    private InstallModule(InstallConfiguration newInstallConfiguration,
                          Module archiveModule)
    {
        installConfiguration = newInstallConfiguration;
        this.archiveModule = archiveModule;
    }

    protected void configure()
    {
        // One PlatformImpl is created per configure run and injected everywhere. Bindings below
        // without a scope give a fresh object on each injection.
        bind(Platform.class).toInstance(new PlatformImpl());
        bind(ProductContainer.class).to(ProductContainerImpl.class).in(Scopes.SINGLETON);
        bind(ComponentContainer.class).to(ComponentContainerImpl.class).in(Scopes.SINGLETON);
        bind(FilePermissions.class).to(FilePermissionsUtil.class);
        bind(ComponentInstaller.class).to(ComponentInstallerImpl.class);
        bind(ComponentSourceContainer.class).to(ComponentSourceContainerImpl.class).in(Scopes.SINGLETON);
        bind(XMLParserFactory.class).to(XMLParserFactoryImpl.class).in(Scopes.SINGLETON);
        bind(InstallStatusObserver.class).annotatedWith(Names.named(LOGGING_STATUS_OBSERVER)).to(
            LoggingInstallStatusObserver.class);
        bind(ProductInstaller.class).to(ProductInstallerImpl.class);
        // The named Long is fixed at 10000 for any class injecting UNINSTALL_STATUS_FACTOR.
        bind(Long.class).annotatedWith(Names.named(UNINSTALL_STATUS_FACTOR)).toInstance(10000L);
        // The constructor's configuration instance is the one injected into the data factory,
        // directory provider and command container built below.
        bind(InstallConfiguration.class).toInstance(installConfiguration);
        bind(InstallConfigurationPersistence.class).to(InstallConfigurationPersistenceImpl.class);
        bind(InstalledProductDataVersion.class).to(InstalledProductDataVersionImpl.class);
        bind(XMLInstallationFileParser.class).to(XMLInstallationFileParserImpl.class);

        // The supplied archive module contributes its bindings alongside the fixed command,
        // service and input modules.
        install(archiveModule);
        install(new CommandModule());
        install(new ServiceModule());
        install(new InputModule());
    }

    /**
     * This provider is not scoped, so each injection gets a new factory. Like the
     * InstalledProductData provider below, it is given the multi-threaded executor.
     */
    @Provides
    static InstalledProductDataFactory provideInstalledProductDataFactory(XMLParserFactory xmlParserFactory,
                                                                          ExecutorServiceManager executorServiceManager,
                                                                          Platform platform,
                                                                          InstallConfiguration installConfiguration,
                                                                          IO io)
    {
        return new InstalledProductDataFactoryImpl(xmlParserFactory, executorServiceManager.getMultiThreadedExecutorService(), platform,
                                                   installConfiguration, io);
    }

    @Singleton
    @Provides
    static InstalledProductData provideInstalledProductData(ProductContainer productContainer,
                                                            ComponentContainer componentContainer,
                                                            XMLParserFactory xmlParserFactory,
                                                            ExecutorServiceManager executorServiceManager,
                                                            Platform platform,
                                                            InstalledProductDataVersion installedProductDataVersion,
                                                            IO io)
    {
        return new InstalledProductDataImpl(productContainer, componentContainer, xmlParserFactory,
                                            executorServiceManager.getMultiThreadedExecutorService(), platform, installedProductDataVersion, io);
    }

    /**
     * The arch string is matched ignoring case. For example, "WIN64" gives the Win64 provider. A
     * Mac whose string is neither win64 nor win32 gets the Mac provider, and any other value,
     * including an unknown one, falls through to Linux.
     */
    @Provides
    static InstallOptionProvider provideInstallOptionProvider(Platform platform)
    {
        final String archString = platform.getArchString();
        if ("win64".equalsIgnoreCase(archString)) {
            return new InstallOptionProviderWin64();
        }
        else if ("win32".equalsIgnoreCase(archString)) {
            return new InstallOptionProviderWin32();
        }
        else if (platform.isMac()) {
            return new InstallOptionProviderMac();
        }

        return new InstallOptionProviderLinux();
    }

    /**
     * On Windows, default directories are looked up through the Registry; other platforms use only
     * the configuration and platform.
     */
    @Provides
    static DefaultDirectoryProvider provideDefaultDirectoryProvider(final Platform platform,
                                                                    Registry registry,
                                                                    InstallConfiguration installConfiguration)
    {
        return platform.isWindows() ? new DefaultDirectoryProviderWindows(registry, installConfiguration) :
            new DefaultDirectoryProviderNonWindows(installConfiguration, platform);
    }

    /**
     * On Windows, "dotnetinst" is passed to the builder as a selected base name; elsewhere the
     * array is empty. The builder gets the single-threaded executor, not the multi-threaded one
     * the data providers get.
     */
    @Provides
    static InstallerBuilder provideInstallerBuilder(Platform platform, ProductContainer productContainer,
                                                    InstallerFactory installerFactory,
                                                    InstalledProductData installedProductData,
                                                    ExecutorServiceManager executorServiceManager,
                                                    InstallConfigurationPersistence installConfigurationPersistence,
                                                    InstallationInputFileFactory installationInputFileFactory)
    {
        final Collection<String> selectedBaseNames = new ArrayList<String>();
        if (platform.isWindows()) {
            selectedBaseNames.add("dotnetinst");
        }

        return new InstallerBuilderImpl(platform.getArchString(), productContainer, installerFactory, installedProductData,
                                        installConfigurationPersistence, executorServiceManager.getSingleThreadedExecutorService(),
                                        installationInputFileFactory, selectedBaseNames.toArray(new String[selectedBaseNames.size()]));
    }

    /**
     * The unnamed ProductInstaller resolves to ProductInstallerImpl from configure, and the named
     * ones come from the two providers below. InstallerFactoryImpl takes them last, in pre, main,
     * post order.
     */
    @Provides
    static InstallerFactory provideInstallerFactory(InstallOptionProvider installOptionProvider,
                                                    @Named(PRE_INSTALLER) ProductInstaller pre,
                                                    ProductInstaller installer,
                                                    InstalledProductData installedProductData,
                                                    @Named(POST_INSTALLER) ProductInstaller post,
                                                    InstalledProductDataFactory installedProductDataFactory,
                                                    ProductContainer productContainer,
                                                    IO io,
                                                    AppLogger logger)
    {
        return new InstallerFactoryImpl(installOptionProvider, installedProductData, installedProductDataFactory,
                                        productContainer, io, logger, pre, installer, post);
    }

    @Provides
    @Named(PRE_INSTALLER)
    static ProductInstaller providePreInstaller(CommandContainer commandContainer)
    {
        return new PreProductInstaller(commandContainer);
    }

    @Provides
    @Named(POST_INSTALLER)
    static ProductInstaller providePostInstaller(final CommandContainer commandContainer)
    {
        // This anonymous installer does no component work. Installing runs the post-install
        // commands and uninstalling undoes the post-uninstall commands, each command worth 1048576
        // progress units.
        return new ProductInstaller()
        {

            public void installProducts(String arch, File installDir, InstallableProduct[] installableProducts,
                                        InstallOption[] installOptions, InstallFlowControlHandler flowControlHandler, ComponentContainer componentContainer,
                                        InstallStatusObserver... observers) throws IOException, InterruptedException
            {
                // Observers receive postInstall before any command runs, even when the command
                // list is empty.
                for (InstallStatusObserver observer : observers) {
                    observer.postInstall();
                }

                final Command[] commands = commandContainer.getPostInstallCommands(installOptions, installableProducts);
                for (Command command : commands) {
                    // The handler's task state is checked before every command and once more after
                    // the loop, so it is consulted even when there are no commands.
                    flowControlHandler.checkTaskState();
                    try {
                        command.execute(arch, installDir, flowControlHandler);
                        update(observers);
                    }
                    catch (IOException e) {
                        // The IOException is handed to the handler, and the loop continues with
                        // the next command unless exception() itself throws. The failed command
                        // reports no progress units.
                        flowControlHandler.exception(e);
                    }
                }

                flowControlHandler.checkTaskState();
            }

            // each command counts as 1048576 status units
            private void update(InstallStatusObserver[] observers)
            {
                for (InstallStatusObserver observer : observers) {
                    observer.updateUnits(1048576L);
                }
            }

            public long getInstallUnits(String arch, File installDir, InstallableProduct[] installableProducts,
                                        InstallableProduct[] existingProducts, InstallOption[] installOptions,
                                        ProductContainer productContainer, ComponentContainer componentContainer)
            {
                // Example: three post-install commands give 3 × 1048576 = 3145728 units. That
                // matches the three update calls in installProducts as long as
                // getPostInstallCommands returns the same commands for the same options and
                // products.
                return commandContainer.getPostInstallCommands(installOptions,
                                                               installableProducts).length * 1048576L;
            }

            public void uninstallProducts(String arch, File installDir, InstallableProduct[] installableProducts,
                                          InstallOption[] installOptions, InstallFlowControlHandler flowControlHandler,
                                          ProductContainer productContainer, ComponentContainer componentContainer,
                                          InstallStatusObserver... observers) throws IOException, InterruptedException
            {
                // Uninstall undoes the post-uninstall commands in the array's order, and observers
                // get no postInstall call first.
                final Command[] commands = commandContainer.getPostUninstallCommands(installOptions, installableProducts);
                for (Command command : commands) {
                    flowControlHandler.checkTaskState();
                    try {
                        command.undo(arch, installDir, flowControlHandler);
                        update(observers);
                    }
                    catch (IOException e) {
                        flowControlHandler.exception(e);
                    }
                }

                flowControlHandler.checkTaskState();
            }

            public long getUninstallUnits(String arch, File installDir,
                                          InstallableProduct[] allProducts, InstallOption[] installOptions,
                                          ProductContainer productContainer, ComponentContainer componentContainer)
            {
                // Counts the commands uninstallProducts would undo at 1048576 units each, using
                // allProducts as the product list.
                return commandContainer.getPostUninstallCommands(installOptions, allProducts).length * 1048576L;
            }

            public long getBytesRequired(String arch, File installDir, InstallableProduct[] installableProducts,
                                         InstallableProduct[] existingProducts, ProductContainer productContainer,
                                         ComponentContainer componentContainer)
            {
                // These commands are counted as needing no disk space.
                return 0;
            }
        };
    }

    @Provides
    static IO provideIO(FilePermissions permissions, SecurityOverride securityOverride) throws JNIException
    {
        // JNIException is declared rather than caught, so a failure constructing FileIO surfaces
        // from injection.
        return new FileIO(permissions, securityOverride);
    }

    @Provides
    static CommandContainer provideCommandContainer(Platform platform,
                                                    Properties installerConfigProperties,
                                                    CommandFactory commandFactory,
                                                    ServiceFactory serviceFactory,
                                                    InstallConfiguration installConfiguration,
                                                    InstallConfigurationPersistence installConfigurationPersistence,
                                                    IO io, InstallerRequirements requirements)
    {
        final String platformString = platform.getArchString();
        // If the "root" property is absent, getProperty returns null and that null is passed on as
        // matlabRoot.
        final String matlabRoot = installerConfigProperties.getProperty("root");
        return new CommandContainerImpl(platformString, matlabRoot, commandFactory, serviceFactory,
                                        installConfiguration, io, installConfigurationPersistence, requirements, installerConfigProperties);
    }
}
