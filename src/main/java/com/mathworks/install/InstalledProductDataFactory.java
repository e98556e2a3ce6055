package com.mathworks.install;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Creates the installed product data of other folders than the one the installer works on.
 */
interface InstalledProductDataFactory {
    /**
     * Loads what is installed under the root into the given containers.
     */
    InstalledProductData createInstalledProductData(File root, ProductContainer productContainer, ComponentContainer componentContainer) throws IOException, ExecutionException, XMLParseException, InterruptedException;

    InstalledProductDataVersion createInstalledProductDataVersion();
}
