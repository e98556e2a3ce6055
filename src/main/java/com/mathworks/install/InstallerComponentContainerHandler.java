/*
 * Adapts component registration to a component container: each added component is forwarded along
 * with the source provider fixed at construction, so every component registered through one
 * handler shares that provider.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

final class InstallerComponentContainerHandler implements ComponentContainerHandler {
    private final ComponentContainer componentContainer;
    private final ComponentSourceProvider componentSourceProvider;

    InstallerComponentContainerHandler(ComponentContainer componentContainer, ComponentSourceProvider componentSourceProvider) {
        this.componentContainer = componentContainer;
        this.componentSourceProvider = componentSourceProvider;
    }

    /**
     * numFiles is accepted but not passed on to the container.
     */
    @Override
    public void addComponent(ComponentData data, String baseName, long numFiles, String releaseFamily, String type, long uncompressedBytes, final String... componentSourceIdentifiers) {
        // The source identifiers reach the container as received.
        componentContainer.addInstallableComponent(data, baseName, releaseFamily, type, uncompressedBytes, componentSourceProvider, componentSourceIdentifiers);
    }
}
