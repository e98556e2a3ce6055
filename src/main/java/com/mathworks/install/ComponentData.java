/*
 * Read-only view of one component: file name, version, supported platforms and version comparison.
 */
package com.mathworks.install;

public interface ComponentData {
    String getFileName();

    String[] getPlatforms();

    String getVersion();

    String getName();

    boolean isOlderThan(ComponentData other);

    boolean hasPlatform(String platform);

    String getComponentNameAndVersion();
}
