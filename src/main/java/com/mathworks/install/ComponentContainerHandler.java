package com.mathworks.install;

/**
 * Defines a handler that can add a new component to a container instance.
 */
interface ComponentContainerHandler {
    /**
     * Adds a new component.
     *
     * @param component                  the component
     * @param baseName                   the component base name
     * @param numFiles                   the number of files in the component
     * @param releaseFamily              the component release family
     * @param type                       the component type
     * @param uncompressedBytes          the component size once extracted
     * @param componentSourceIdentifiers the entries the component can be extracted from
     */
    void addComponent(final ComponentData component,
                      final String baseName,
                      final long numFiles,
                      final String releaseFamily,
                      final String type,
                      final long uncompressedBytes,
                      final String... componentSourceIdentifiers);
}
