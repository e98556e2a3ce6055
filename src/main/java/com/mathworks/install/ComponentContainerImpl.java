/*
 * Registers component records for an installer and tracks which installable wrappers exist and
 * which count as installed. createComponent returns one shared ComponentData per file name and
 * version. The two add methods build at most one InstallableComponent per ComponentData.
 * addInstallableComponent also hands its source provider to the shared ComponentSourceContainer.
 * Each wrapper later installs itself by trying its source identifiers in order against a provider
 * and extracting the first one found. The flyweights made here do not override equals or hashCode,
 * so callers must reuse the instance from createComponent for the map lookups to match.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.archive.MissingEntryException;
import com.mathworks.install.input.ComponentSource;
import com.mathworks.install.input.ComponentSourceProvider;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Keeps one shared ComponentData per file name and version, the InstallableComponent built for
 * each, and which of those count as installed. Every method that touches the maps is
 * synchronized.
 */
final class ComponentContainerImpl implements ComponentContainer {
    /**
     * Keyed by the file name, a space and the version, e.g. "a.zip 2"; each value is the single
     * ComponentData for that pair.
     */
    private final Map<String, ComponentData> componentFlyweightMap = new HashMap<>();
    /**
     * Holds every wrapper created by either add method; entries are never removed here.
     */
    private final Map<ComponentData, InstallableComponent> componentToInstallableComponentMap = new HashMap<>();
    /**
     * Subset of wrappers counted as installed; only addUninstallableComponent fills it and only
     * uninstallComponents shrinks it.
     */
    private final Map<ComponentData,InstallableComponent> installedComponentMap = new HashMap<>();
    /**
     * Receives every provider passed to addInstallableComponent, so components can later be
     * grouped by the provider that can source them.
     */
    private ComponentSourceContainer componentSourceContainer;

    @Inject
    ComponentContainerImpl(final ComponentSourceContainer componentSourceContainerArg) {
        componentSourceContainer = componentSourceContainerArg;
    }

    /**
     * When a wrapper already exists for this data, it is returned unchanged and the new name, size
     * and identifiers are ignored; the provider is still registered on every call.
     */
    public synchronized InstallableComponent addInstallableComponent(final ComponentData componentData, final String baseName, final String releaseFamily,
                                                                     final String type, final long bytesToInstall, final ComponentSourceProvider componentSourceProvider, final String... componentSourceIdentifiers) {
        InstallableComponent installableComponent = componentToInstallableComponentMap.get(componentData);
        if (installableComponent == null) {
            installableComponent = new InstallableComponentImpl(componentData, baseName, releaseFamily, type, bytesToInstall, componentSourceIdentifiers);
            componentToInstallableComponentMap.put(componentData, installableComponent);
        }
        componentSourceContainer.addComponentSource(componentSourceProvider);
        return installableComponent;
    }

    /**
     * Reuses an existing wrapper the same way, then marks it installed, replacing any earlier
     * entry for the same data. A newly built wrapper here has no source identifiers, so
     * canBeSourcedBy returns false and install throws MissingEntryException.
     */
    public synchronized InstallableComponent addUninstallableComponent(final ComponentData componentData, final String baseName,
                                                                       final String releaseFamily, final String type, final long bytesToInstall) {
        InstallableComponent installableComponent = componentToInstallableComponentMap.get(componentData);
        if (installableComponent == null) {
            installableComponent = new InstallableComponentImpl(componentData, baseName, releaseFamily, type, bytesToInstall);
            componentToInstallableComponentMap.put(componentData, installableComponent);
        }
        installedComponentMap.put(componentData, installableComponent);
        return installableComponent;
    }

    public synchronized ComponentData createComponent(final String fileName, final String version, final String[] platforms) {
        // One shared instance per file name and version
        final String componentNameAndVersion = fileName + ' ' + version;
        ComponentData componentData = componentFlyweightMap.get(componentNameAndVersion);
        // Platforms passed on later calls for the same pair are ignored; the first call's list is
        // kept.
        if (componentData == null) {
            componentData = new ComponentDataFlyweight(fileName, version, platforms);
            componentFlyweightMap.put(componentNameAndVersion, componentData);
        }
        return componentData;
    }

    /**
     * Returns null when neither add method was called with this data.
     */
    public synchronized InstallableComponent getInstallableComponent(final ComponentData componentData) {
        return componentToInstallableComponentMap.get(componentData);
    }

    /**
     * Returns a fresh array in HashMap iteration order, so callers can change it without affecting
     * the map, but the order is not stable.
     */
    public synchronized InstallableComponent[] getInstalledComponents() {
        return installedComponentMap.values().toArray(new InstallableComponent[installedComponentMap.size()]);
    }

    /**
     * Only the installed marking is dropped; the wrapper stays registered, so
     * getInstallableComponent still finds it. Components that were not marked installed are
     * ignored.
     */
    public synchronized void uninstallComponents(final InstallableComponent[] components) {
        for (final InstallableComponent component : components) {
            installedComponentMap.remove(component.getComponentData());
        }
    }

    /**
     * Immutable file name, version and platform list; equality is Object identity because equals
     * and hashCode are not overridden.
     */
    private static final class ComponentDataFlyweight implements ComponentData {
        private final Collection<String> platforms = new ArrayList<>();
        private final String name;
        private final String version;

        ComponentDataFlyweight(final String n, final String v, final String[] supportedPlatforms) {
            name = n;
            version = v;
            // Copies the caller's array, so later changes to it do not alter this component's
            // platforms.
            platforms.addAll(Arrays.asList(supportedPlatforms));
        }

        public String getFileName() {
            return name;
        }

        public String[] getPlatforms() {
            // Returns a new array each call, so callers cannot modify the stored list.
            return platforms.toArray(new String[platforms.size()]);
        }

        public String getVersion() {
            return version;
        }

        public String getName() {
            // Strips only the last extension, e.g. "comp.enc.zip" gives "comp.enc".
            return FilenameUtils.removeExtension(name);
        }

        public boolean isOlderThan(final ComponentData other) {
            // True only when VersionUtils ranks this version strictly lower, so equal versions
            // give false.
            return VersionUtils.compareVersionNumbers(getVersion(), other.getVersion()) < 0;
        }

        public boolean hasPlatform(final String platStr) {
            for (final String platform : platforms) {
                // Case-insensitive, so "WIN64" matches "win64".
                if (platform.equalsIgnoreCase(platStr)) return true;
            }
            return false;
        }

        public String getComponentNameAndVersion() {
            return getFileName() + ' ' + getVersion();
        }
    }

    /**
     * Install-time wrapper around one ComponentData with the size and the archive identifiers a
     * provider can be asked for.
     */
    private static final class InstallableComponentImpl implements InstallableComponent {

        private final ComponentData compData;
        private final String baseName;
        private final String release;
        private final String type;
        private final long uncompressedBytes;
        private final String[] componentSourceIds;

        InstallableComponentImpl(ComponentData argCompData, String argBaseName, String argRelease,
                                 String argType, long argUncompressedBytes, String... argComponentSourceIds) {
            compData = argCompData;
            baseName = argBaseName;
            release = argRelease;
            type = argType;
            uncompressedBytes = argUncompressedBytes;
            // Cloning keeps the identifiers independent of the caller's varargs array.
            componentSourceIds = argComponentSourceIds.clone();
        }

        public String getBaseName() {
            return baseName;
        }

        public String getReleaseFamily() {
            return release;
        }

        public String getType() {
            return type;
        }

        public long getUncompressedBytes() {
            return uncompressedBytes;
        }

        public ComponentData getComponentData() {
            return compData;
        }

        public void install(final ComponentSourceProvider source, final File destinationFolder,
                            final InstallFlowControlHandler flowControlHandler,
                            final InstallStatusObserver... observers) throws IOException, InterruptedException {
            final String fileName = getComponentData().getFileName();

            ComponentSource componentSource = null;
            // Identifiers are tried in declaration order; the first the provider returns wins, and
            // MissingEntryException moves on to the next.
            for (final String componentSourceId : componentSourceIds) {
                try {
                    componentSource = source.getComponentSource(componentSourceId);
                    break;
                } catch (MissingEntryException e) {/*keep trying*/}
            }

            // Also reached when the identifier list is empty; the exception names the component's
            // file name, not the identifiers tried.
            if (componentSource == null) {
                throw new MissingEntryException(fileName);
            }

            // Observers learn the component's file name before extraction, so the files reported
            // during extract are grouped under it, as the installer's recording observer does.
            for (final InstallStatusObserver observer : observers) {
                observer.addComponent(fileName);
            }

            componentSource.extract(destinationFolder, flowControlHandler, observers);
        }

        /**
         * Any one identifier the provider can source is enough; an empty list gives false.
         */
        public boolean canBeSourcedBy(ComponentSourceProvider argProvider) {
            for (final String componentSourceId : componentSourceIds) {
                if (argProvider.canSource(componentSourceId)) {
                    return true;
                }
            }
            return false;
        }
    }
}
