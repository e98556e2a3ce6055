package com.mathworks.install;

/**
 * Records each component as uninstallable. The file count and the source identifiers are
 * ignored.
 */
public final class UninstallerComponentContainerHandler implements ComponentContainerHandler {
    private final ComponentContainer componentContainer;

    UninstallerComponentContainerHandler(ComponentContainer componentContainer) {
        this.componentContainer = componentContainer;
    }

    public void addComponent(ComponentData componentData, String baseName, long numFiles, String releaseFamily, String type, long uncompressedBytes, String... componentSourceIdentifiers) {
        this.componentContainer.addUninstallableComponent(componentData, baseName, releaseFamily, type, uncompressedBytes);
    }
}
