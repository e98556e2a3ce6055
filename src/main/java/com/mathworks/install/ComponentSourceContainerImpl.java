/*
 * Keeps source providers in insertion order without duplicates and assigns each required component
 * to the first provider that can source it.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class ComponentSourceContainerImpl implements ComponentSourceContainer {

    /**
     * A provider added twice keeps its first position, and that position sets its priority when
     * components are assigned.
     */
    private final Collection<ComponentSourceProvider> componentSourceProviders = new LinkedHashSet<>();

    public void addComponentSource(final ComponentSourceProvider componentSourceProvider) {
        componentSourceProviders.add(componentSourceProvider);
    }

    /**
     * Example: providers P1 then P2, component A sourceable by both and B only by P2, give P1 with
     * [A] and P2 with [B]. Providers that receive nothing are left out, and components that no
     * provider can source appear nowhere. The LinkedHashMap keeps provider order.
     */
    public Map<ComponentSourceProvider, InstallableComponent[]> getComponentsBySource(final InstallableComponent[] requiredComponents) {
        // Components already assigned, so a later provider cannot claim them again.
        final Set<InstallableComponent> registeredComponents = new HashSet<>();
        final Map<ComponentSourceProvider, InstallableComponent[]> componentsBySourceProvider = new LinkedHashMap<>();
        for (final ComponentSourceProvider provider : componentSourceProviders) {
            final Collection<InstallableComponent> componentsFromSource = new ArrayList<>();
            for (final InstallableComponent component : requiredComponents) {
                if (component.canBeSourcedBy(provider) && !registeredComponents.contains(component)) {
                    componentsFromSource.add(component);
                    registeredComponents.add(component);
                }
            }
            if (!componentsFromSource.isEmpty()) componentsBySourceProvider.put(provider, componentsFromSource.toArray(new InstallableComponent[componentsFromSource.size()]));
        }
        return componentsBySourceProvider;
    }
}
