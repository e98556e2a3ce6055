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
     * lastModifiedDate is accepted but not passed on to the container.
     */
    @Override
    public void addComponent(ComponentData data, String fileName, long lastModifiedDate, String parentReleaseItem, String key, long fileSize, final String... requiredReleaseItems) {
        // Every component is tied to the single source provider given at construction.
        componentContainer.addInstallableComponent(data, fileName, parentReleaseItem, key, fileSize, componentSourceProvider, requiredReleaseItems);
    }
}
