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
     * @param name     the component name
     * @param path     the component path
     * @param features the list of platform identifiers that this component supports
     * @return the component
     */
    ComponentData createComponent(final String name, final String path, final String[] features);

    /**
     * Creates an {@link InstallableComponent}
     *
     * @param component      the component to create the installable with
     * @param checksum       the component checksum
     * @param version        the component version
     * @param name           the component name
     * @param size           the component size
     * @param sourceProvider the component source provider
     * @return the installable component
     */
    InstallableComponent addInstallableComponent(final ComponentData component,
                                                 final String checksum,
                                                 final String version,
                                                 final String name,
                                                 final long size,
                                                 final ComponentSourceProvider sourceProvider,
                                                 final String... dependencies);

    /**
     * Creates an {@link InstallableComponent}
     *
     * @param component the component to create the installable with
     * @param checksum  the component checksum
     * @param version   the component version
     * @param name      the component name
     * @param size      the component size
     * @return the installable component
     */
    InstallableComponent addUninstallableComponent(final ComponentData component,
                                                   final String checksum,
                                                   final String version,
                                                   final String name,
                                                   final long size);
}
