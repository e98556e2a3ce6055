/*
 * Hands the base file-list parser the caller's map of product contents together with the root and
 * architecture. The file-not-found and additional-work hooks do nothing, and getContentsMap
 * returns the same map instance the constructor received.
 */
package com.mathworks.install;

import java.util.List;
import java.util.Map;

class ProductFileListParser extends AbstractFileListParser {
    private final Map<String, List<String>> installedProductContents;

    ProductFileListParser(String root, XMLParserFactory parserFactory, ProductContainer productContainer, ComponentContainer componentContainer, Map<String, List<String>> productFileListMap, String arch) {
        super(parserFactory, productContainer, componentContainer, root, arch);
        this.installedProductContents = productFileListMap;
    }

    protected void handleFileNotFoundException() {
    }

    protected void doAdditionalWork() {
    }

    protected Map<String, List<String>> getContentsMap() {
        return this.installedProductContents;
    }
}
