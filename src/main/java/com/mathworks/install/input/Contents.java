package com.mathworks.install.input;

/**
 * What an installation contents file lists: definition files, component files and manifests.
 */
public interface Contents {
    /**
     * Names of entries in the same input, as the contents file lists them.
     */
    String[] getDefinitions();

    String[] getComponentFiles();

    String[] getManifests();
}
