package com.mathworks.install;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Maintains installed file data
 */
interface InstalledProductData
{
    /**
     * Must be called before any query; the factory does this for instances it creates.
     */
    void loadAllData(File matlabRootDirectory) throws IOException, XMLParseException, ExecutionException, InterruptedException;

    void writeContentsData(File matlabRootDirectory) throws IOException;

    void addProductData(String productDirectoryName, InputStream inputStream) throws IOException;

    void addComponentData(String componentDirectoryName, InputStream inputStream) throws IOException;

    void installProductFileData(String productDirectoryName, String rootDirectoryName) throws IOException;

    void installComponentFileData(String componentDirectoryName, String rootDirectoryName) throws IOException;

    void installFileListData(Set<String> files, String deviceIdentifier, String rootDirectoryName) throws IOException;

    /**
     * Installable products recorded under the given root.
     */
    InstallableProduct[] getInstallableProds(File matlabRootDirectory);

    String[] getNonSharedFiles(String prodPerhapsRelease, String matlabRootDirectory);

    void removeComponent(String name, String version) throws IOException;

    void removeProduct(String name, String version) throws IOException;

    /**
     * Total number of files for the listed products under the root.
     */
    long getTotalFileCount(String[] productToRemove, String matlabRootDirectory);
}
