/*
 * Parses one installed component's definitions into a contents map owned by the caller, and then
 * loads that component's serialized file list from the installation root into a second
 * caller-owned map, keyed by the component name. Both maps are held by reference and are filled in
 * place, so the caller sees the results once the parser has run.
 */
package com.mathworks.install;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads installed component definitions into the map it was given, then the component's file-list
 * manifest; a missing definition file is ignored without error.
 */
class ComponentFileListParser extends AbstractFileListParser {
    /**
     * The installation root searched for the component's file-list file.
     */
    private final String root;
    private final Map<String, List<String>> installedComponentContents;
    private final Map<String, Set<String>> componentToFileListMap;

    ComponentFileListParser(String name, String root, XMLParserFactory parserFactory, ProductContainer productContainer, ComponentContainer componentContainer, Map<String, List<String>> componentFileListMap, Map<String, Set<String>> componentToFileListMap, String arch) {
        super(parserFactory, productContainer, componentContainer, name, arch);
        this.root = root;
        this.installedComponentContents = componentFileListMap;
        this.componentToFileListMap = componentToFileListMap;
    }

    protected void handleFileNotFoundException() {
    }

    /**
     * The deserialized object is cast without a check, so a file holding anything other than a set
     * fails only when its elements are read as strings.
     */
    @SuppressWarnings("unchecked")
    protected void doAdditionalWork() throws IOException {
        final File fileListFile = InstalledProductDataImpl.getFileListFile(name, root);
        // put replaces any file list already stored under the same component name.
        componentToFileListMap.put(name, (Set<String>) InstalledProductDataImpl.deserializeData(fileListFile));
    }

    /**
     * The caller's map is returned itself, not a copy.
     */
    protected Map<String, List<String>> getContentsMap() {
        return installedComponentContents;
    }
}
