package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

/**
 * The container that retains state for the list of {@link InstallableComponent} data objects.
 */
interface ComponentContainer {
    /**
     * Get the {@link InstallableComponent} for a given {@link ComponentData}
     *
     * @param component the component
     * @return the {@link InstallableComponent}
     */
    InstallableComponent getInstallableComponent(final ComponentData component);

    /**
     * Get the list of {@link InstallableComponent}s
     *
     * @return the list of components
     */
    InstallableComponent[] getInstalledComponents();

    /**
     * Remove a list of {@link InstallableComponent}s from the container
     *
     * @param components the list of components
     */
    void uninstallComponents(final InstallableComponent[] components);

    /**
     * Creates a {@link ComponentData}
     *
     * @param fileName  the component file name
     * @param version   the component version
     * @param platforms the list of platform identifiers that this component supports
     * @return the component
     */
    ComponentData createComponent(final String fileName, final String version, final String[] platforms);

    /**
     * Creates an {@link InstallableComponent}
     *
     * @param component      the component to create the installable with
     * @param baseName       the component base name
     * @param releaseFamily  the component release family
     * @param type           the component type
     * @param bytesToInstall the component size once extracted
     * @param sourceProvider the component source provider
     * @return the installable component
     */
    InstallableComponent addInstallableComponent(final ComponentData component,
                                                 final String baseName,
                                                 final String releaseFamily,
                                                 final String type,
                                                 final long bytesToInstall,
                                                 final ComponentSourceProvider sourceProvider,
                                                 final String... componentSourceIdentifiers);

    /**
     * Creates an {@link InstallableComponent}
     *
     * @param component      the component to create the installable with
     * @param baseName       the component base name
     * @param releaseFamily  the component release family
     * @param type           the component type
     * @param bytesToInstall the component size once extracted
     * @return the installable component
     */
    InstallableComponent addUninstallableComponent(final ComponentData component,
                                                   final String baseName,
                                                   final String releaseFamily,
                                                   final String type,
                                                   final long bytesToInstall);
}
