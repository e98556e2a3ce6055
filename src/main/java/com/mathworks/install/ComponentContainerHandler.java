package com.mathworks.install;

/**
 * Defines a handler that can add a new component to a container instance.
 */
interface ComponentContainerHandler {
    /**
     * Adds a new component.
     *
     * @param component the component
     * @param checksum  the component checksum
     * @param size      the component size
     * @param version   the component version
     * @param hostype   the component host type
     * @param pam       the component PAM
     */
    void addComponent(final ComponentData component,
                      final String checksum,
                      final long size,
                      final String version,
                      final String hostype,
                      final long pam,
                      final String... dependencies);
}
