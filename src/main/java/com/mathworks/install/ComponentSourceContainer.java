/*
 * Collects component source providers and splits a set of required components among them.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

import java.util.Map;

interface ComponentSourceContainer {
    void addComponentSource(ComponentSourceProvider componentSourceProvider);

    Map<ComponentSourceProvider, InstallableComponent[]> getComponentsBySource(InstallableComponent[] requiredComponents);
}
