package com.mathworks.install;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the install configuration in the installed folder, so that an uninstaller can load it.
 */
public interface InstallConfigurationPersistence {
    /**
     * Writes into the installed folder, where load of the same folder reads it back.
     */
    void save(File installationFolder, InstallConfiguration configuration) throws IOException;

    /**
     * @throws IOException when the folder keeps no configuration, or it cannot be made again
     */
    InstallConfiguration load(File installationFolder) throws IOException;
}
