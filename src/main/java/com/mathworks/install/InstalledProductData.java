/*
 * Interface for the record of installed products and components under a root directory. It loads
 * and writes that record, adds product and component data from streams, and records or removes
 * their files. It also answers queries about installable products, non-shared files and file
 * counts.
 */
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
     * InstalledProductDataFactoryImpl passes these checked exceptions on unchanged when it loads a
     * new instance.
     */
    void loadAllData(File matlabRootDirectory) throws IOException, XMLParseException, ExecutionException, InterruptedException;

    void writeContentsData(File matlabRootDirectory) throws IOException;

    void addProductData(String productName, InputStream inputStream) throws IOException;

    void addComponentData(String componentName, InputStream inputStream) throws IOException;

    void installProductFileData(String productName, String rootDirectoryName) throws IOException;

    void installComponentFileData(String componentName, String rootDirectoryName) throws IOException;

    void installFileListData(Set<String> files, String componentName, String rootDirectoryName) throws IOException;

    InstallableProduct[] getInstallableProds(File matlabRootDirectory);

    String[] getNonSharedFiles(String componentName, String matlabRootDirectory);

    void removeComponent(String componentName, String rootDirectoryName) throws IOException;

    void removeProduct(String productName, String rootDirectoryName) throws IOException;

    /**
     * Total number of files for the listed components under the root.
     */
    long getTotalFileCount(String[] componentNames, String matlabRootDirectory);
}
