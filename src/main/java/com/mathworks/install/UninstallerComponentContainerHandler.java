package com.mathworks.install;

/**
 * Records each component as uninstallable. The timing and the list of suitable platforms are
 * ignored.
 */
public final class UninstallerComponentContainerHandler implements ComponentContainerHandler {
    private final ComponentContainer componentContainer;

    UninstallerComponentContainerHandler(ComponentContainer componentContainer) {
        this.componentContainer = componentContainer;
    }

    public void addComponent(ComponentData componentData, String deleterClass, long msRequired, String universalArch, String digest, long bytes, String... platformsSuitableForComponent) {
        this.componentContainer.addUninstallableComponent(componentData, deleterClass, universalArch, digest, bytes);
    }
}
