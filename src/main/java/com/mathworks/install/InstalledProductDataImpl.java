/*
 * Tracks, for one installation root, which products and components are installed and which files
 * each owns, kept under its appdata folder as Java-serialized maps (prodcontents.bin,
 * compcontents.bin and one manifest per component in appdata/files). loadAllData deserializes the
 * contents maps, turns their root-relative paths into full ones, runs one parser per entry on the
 * executor and waits for all of them. The add, install and remove methods change only memory: XML
 * text is buffered in filesToWrite and obsolete files are queued in filesToDelete. Nothing reaches
 * disk until writeContentsData, which then records the data version or removes appdata when no
 * product is left.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

final class InstalledProductDataImpl implements InstalledProductData {

    private static final String APPDATA = "appdata";
    private static final String PRODUCT_CONTENTS_NAME = "prodcontents.bin";
    private static final String COMPONENT_CONTENTS_NAME = "compcontents.bin";
    private static final String PRODUCTS = "products";
    private static final String COMPONENTS = "components";
    private static final String FILES = "files";
    private static final String[] EMPTY_STRING_ARRAY = new String[] {};

    private final ProductContainer prodContainer;
    private final ComponentContainer compContainer;
    private final XMLParserFactory parserFactory;
    private final ExecutorService executor;
    private final Platform platform;
    private final InstalledProductDataVersion installedProductDataVersion;
    private final IO io;

    /**
     * Maps a product key ("name arch") to the XML texts given to addProductData; a key can hold
     * several texts, but one equal to an existing text ignoring case is dropped.
     */
    private final Map<String, List<String>> productXMLData = Collections.synchronizedMap(new HashMap<String, List<String>>());
    /**
     * Keyed by the component name exactly as passed to addComponentData, normally ending in
     * ".zip"; installComponentFileData looks it up with that same name.
     */
    private final Map<String, List<String>> componentXMLData = Collections.synchronizedMap(new HashMap<String, List<String>>());
    /**
     * Product key to the paths of its XML files under appdata/products; after loading these are
     * full paths, after writeContentsData they are root-relative, and deleteAll accepts both
     * forms.
     */
    private Map<String, List<String>> installedProductContents = Collections.synchronizedMap(new HashMap<String, List<String>>());
    /**
     * Component name without ".zip" to the paths of its XML files under appdata/components,
     * following the same full or relative rule as the product map.
     */
    private Map<String, List<String>> installedComponentContents = Collections.synchronizedMap(new HashMap<String, List<String>>());
    /**
     * Component name without ".zip" to its manifest, the set of root-relative paths it installed;
     * each is written to appdata/files/<name>_manifest.bin.
     */
    private Map<String, Set<String>> componentToFileListMap = Collections.synchronizedMap(new HashMap<String, Set<String>>());

    // Contains files buffered in memory waiting to be written out by writeContentsData.
    private Map<File, String> filesToWrite = Collections.synchronizedMap(new HashMap<File, String>());
    // Contains files waiting to be deleted by writeContentsData.
    private List<File> filesToDelete = Collections.synchronizedList(new ArrayList<File>());

    @Inject
    InstalledProductDataImpl(ProductContainer productContainer, ComponentContainer componentContainer,
            XMLParserFactory parserFactory, ExecutorService executor, Platform platform, InstalledProductDataVersion installedProductDataVersion, IO io) {
        prodContainer = productContainer;
        compContainer = componentContainer;
        this.parserFactory = parserFactory;
        this.executor = executor;
        this.platform = platform;
        this.installedProductDataVersion = installedProductDataVersion;
        this.io = io;
    }

    /**
     * Product and component parsers share one futures map, so they run together on the executor
     * and a single wait covers both; the first parser failure found is rethrown.
     */
    public void loadAllData(File matlabroot) throws IOException, XMLParseException, ExecutionException, InterruptedException {
        final Map<Future<?>, FileListParser> futures = new HashMap<Future<?>, FileListParser>();
        File appdataFolder = new File(matlabroot, APPDATA);

        // Start loading product and component data.
        startLoadingProductData(futures, matlabroot.getAbsolutePath());
        startLoadingComponentAndFileData(matlabroot, futures, appdataFolder);

        blockUntilLoadingIsComplete(futures);
    }

    public void writeContentsData(File rootFolder) throws IOException {
        // Queued deletions run and the queue is cleared first, so a later call does not try to
        // delete the same files again.
        for (File toDelete : filesToDelete) {
            io.deleteFile(toDelete);
        }
        filesToDelete.clear();

        final File appdataFolder = new File(rootFolder, APPDATA);
        final String matlabRoot = rootFolder.getAbsolutePath();

        // Besides writing the file, writeContentsTo rewrites the in-memory lists to root-relative
        // paths.
        writeContentsTo(appdataFolder, PRODUCT_CONTENTS_NAME, installedProductContents, matlabRoot);
        writeContentsTo(appdataFolder, COMPONENT_CONTENTS_NAME, installedComponentContents, matlabRoot);
        writeOutFiles();

        // Every component still in the map gets its manifest rewritten, not only the ones changed
        // since loading.
        for (String component : componentToFileListMap.keySet()) {
            final File componentFile = getFileListFile(component, matlabRoot);
            final Set<String> files = componentToFileListMap.get(component);

            serializeData(componentFile, files);
        }

        // Removes the appdata folder when no products remain, otherwise records the data version.
        if (installedProductContents.isEmpty()) {
            io.deleteDirectory(appdataFolder);
        } else {
            installedProductDataVersion.write(rootFolder);
        }
    }

    public void addProductData(String productName, InputStream productDataStream) throws IOException {
        // Reading the stream and the check-then-add in addToMappedList both happen under the map's
        // lock, so concurrent callers cannot create the same key twice.
        synchronized (productXMLData) {
            final String dataToStore = IOUtils.toString(productDataStream);

            addToMappedList(getKeyForProductName(productName), dataToStore, productXMLData);
        }
    }

    /**
     * Example: product "X" on architecture "glnxa64" gives key "X glnxa64"; getArchForName later
     * recovers "glnxa64" from the text after the last space.
     */
    private String getKeyForProductName(String productName) {
        return productName + ' ' + platform.getArchString();
    }

    /**
     * Creates a synchronized list the first time a key is seen. A value equal to an existing one
     * ignoring case is not added, so adding the same XML twice leaves one entry; addProductData
     * and addComponentData call this while holding the map's lock.
     */
    private static void addToMappedList(String key, String value, Map<String, List<String>> map) {
        List<String> list;
        if (map.get(key) == null) {
            list = Collections.synchronizedList(new ArrayList<String>());
            map.put(key, list);
        } else {
            list = map.get(key);
        }

        for (String element : list) {
            if (element.equalsIgnoreCase(value)) {
                return;
            }
        }

        list.add(value);
    }

    public void addComponentData(String componentName, InputStream componentDataStream) throws IOException {
        synchronized (componentXMLData) {
            final String dataToStore = IOUtils.toString(componentDataStream);

            addToMappedList(componentName, dataToStore, componentXMLData);
        }
    }

    /**
     * Requires addProductData to have run for this product on this platform, because the XML list
     * is looked up under the same "name arch" key and addItem iterates whatever list it finds.
     */
    public void installProductFileData(String productName, String matlabRoot) throws IOException {
        addItem(productXMLData, installedProductContents, matlabRoot, PRODUCTS, getKeyForProductName(productName));
    }

    /**
     * Each buffered XML text gets its own file "<name without .zip> <random>.xml" under
     * appdata/components; the text is queued in filesToWrite and the path recorded under the
     * stripped name. componentName must first have been passed to addComponentData, since the list
     * is iterated directly.
     */
    public void installComponentFileData(String componentName, String matlabRoot) throws IOException {
        File appdataFolder = new File(matlabRoot, APPDATA);
        File componentsFolder = new File(appdataFolder, COMPONENTS);

        List<String> list = componentXMLData.get(componentName);
        String componentNameToStore = getComponentNameToStore(componentName);

        for (String itemToStore : list) {
            File fileToStore = new File(componentsFolder, componentNameToStore + ' ' + getRandomNumber() + ".xml");
            filesToWrite.put(fileToStore, itemToStore);

            addToMappedList(componentNameToStore, fileToStore.getAbsolutePath(), installedComponentContents);
        }
    }

    /**
     * Keeps everything before the first ".zip", so "abc.zip" becomes "abc"; for a name without
     * ".zip", indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    private String getComponentNameToStore(String componentName) {
        return componentName.substring(0, componentName.indexOf(".zip"));
    }

    /**
     * The given set itself is stored, so later changes to it, including those made by
     * getNonSharedFiles, are seen by both the caller and this map.
     */
    public void installFileListData(Set<String> files, String componentName, String matlabRoot) throws IOException {
        componentToFileListMap.put(getComponentNameToStore(componentName), files);
    }

    /**
     * Removes from the component's own stored set every file also listed by another component
     * (names compared ignoring case), so the stored manifest itself shrinks. Example: with A = {x,
     * y} and B = {y}, A gives [root/x] and A's set becomes {x}. An unknown name gives an empty
     * array.
     */
    public String[] getNonSharedFiles(String componentName, String matlabRoot) {
        if (componentToFileListMap.containsKey(componentName)) {
            Set<String> sharedFiles = componentToFileListMap.get(componentName);

            for (String key : componentToFileListMap.keySet()) {
                if (!key.equalsIgnoreCase(componentName)) {
                    removeSharedFiles(sharedFiles, key);
                }
            }

            return transformIntoAbsolutePaths(matlabRoot, sharedFiles);
        }

        return EMPTY_STRING_ARRAY;
    }

    /**
     * Counts the files that uninstalling the named components would remove: the union of their
     * manifests minus any file in the manifest of an installed component not being removed.
     * Example: removing A = {x, y} while B = {y} stays counts 1.
     */
    public long getTotalFileCount(String[] componentNames, String matlabRoot) {
        Set<String> files = getAllFilesInComponents(componentNames);
        removeFilesAlsoInComponentsNotBeingUninstalled(componentNames, files);

        return files.size();
    }

    /**
     * Loads only once; a non-empty installedProductContents is taken to mean product data is
     * already loaded.
     */
    private void loadProductDataOnly(String matlabRoot) throws IOException, ExecutionException, XMLParseException, InterruptedException {
        if (installedProductContents.isEmpty()) {
            final Map<Future<?>, FileListParser> futures = new HashMap<Future<?>, FileListParser>();

            startLoadingProductData(futures, matlabRoot);
            blockUntilLoadingIsComplete(futures);
        }
    }

    /**
     * Returns null when product data cannot be loaded; only the product contents are read, and
     * only while that map is still empty.
     */
    public InstallableProduct[] getInstallableProds(File matlabRoot) {
        InstallableProduct[] installableProducts = null;

        try {
            loadProductDataOnly(matlabRoot.getAbsolutePath());
            installableProducts = prodContainer.getInstallableProducts(platform.getArchString());
        } catch (IOException | ExecutionException | XMLParseException | InterruptedException e) {
            // Loading failures are not logged; the result stays null.
        }

        return installableProducts;
    }

    /**
     * Walks the installed components and, for each one not in the uninstall list (compared
     * ignoring case), takes its manifest from componentToFileListMap and strikes its files from
     * the set.
     */
    private void removeFilesAlsoInComponentsNotBeingUninstalled(String[] componentNames, Set<String> files) {
        for (String key : installedComponentContents.keySet()) {
            boolean found = false;
            for (String componentToRemove : componentNames) {
                if (componentToRemove.equalsIgnoreCase(key)) {
                    found = true;
                }
            }

            if (!found) {
                for (String file : componentToFileListMap.get(key)) {
                    files.remove(file);
                }
            }
        }
    }

    /**
     * Queues the manifest and every recorded XML file of the component for deletion and forgets
     * both; the name is the stored one without ".zip", and disk changes wait for
     * writeContentsData.
     */
    public void removeComponent(String componentName, String matlabRoot) throws IOException {
        filesToDelete.add(getFileListFile(componentName, matlabRoot));

        componentToFileListMap.remove(componentName);

        removeEntry(matlabRoot, componentName, installedComponentContents);
    }

    /**
     * Uses the "name arch" key, so only the entry for the current platform's architecture is
     * removed.
     */
    public void removeProduct(String productName, String matlabRoot) throws IOException {
        removeEntry(matlabRoot, getKeyForProductName(productName), installedProductContents);
    }

    /**
     * A key that is not present is ignored.
     */
    private void removeEntry(String matlabRoot, String itemToRemove, Map<String, List<String>> map) throws IOException {
        if (map.containsKey(itemToRemove)) {
            deleteAll(map.get(itemToRemove), matlabRoot);

            map.remove(itemToRemove);
        }
    }

    /**
     * Full paths, as held after loading, are used as they are; root-relative ones, as held after
     * writeContentsData, are resolved under the root. Example with root "/m":
     * "/m/appdata/products/p 5.xml" stays, "/appdata/products/p 5.xml" becomes
     * "/m/appdata/products/p 5.xml".
     */
    private void deleteAll(List<String> filesToRemove, String matlabRoot) throws IOException {
        for (String fileToRemove : filesToRemove) {
            File element;

            if (fileToRemove.startsWith(matlabRoot)) {
                element = new File(fileToRemove);
            } else {
                element = new File(matlabRoot, fileToRemove);
            }

            filesToDelete.add(element);
        }
    }

    /**
     * LinkedHashSet keeps the manifest order and drops entries that resolve to the same path.
     */
    private static String[] transformIntoAbsolutePaths(String matlabRoot, Set<String> sharedFiles) {
        Set<String> absolutePaths = new LinkedHashSet<>();

        for (String file : sharedFiles) {
            absolutePaths.add(new File(matlabRoot, file).getAbsolutePath());
        }

        return absolutePaths.toArray(new String[absolutePaths.size()]);
    }

    /**
     * One file per XML text under appdata/<subFolder>, named "<item> <random>.xml", queued for
     * writing and recorded under itemToAdd; the random part keeps several texts and repeated
     * installs from sharing a name.
     */
    private void addItem(Map<String, List<String>> dataSource, Map<String, List<String>> contentsSource,
        String matlabRoot, String subFolder, String itemToAdd) throws IOException {

        File appdataFolder = new File(matlabRoot, APPDATA);
        File componentsFolder = new File(appdataFolder, subFolder);

        List<String> list = dataSource.get(itemToAdd);

        for (String itemToStore : list) {
            File fileToStore = new File(componentsFolder, itemToAdd + ' ' + getRandomNumber() + ".xml");
            String fileToStoreName = fileToStore.getAbsolutePath();
            filesToWrite.put(fileToStore, itemToStore);

            addToMappedList(itemToAdd, fileToStoreName, contentsSource);
        }
    }

    private void writeOutFiles() throws IOException {
        for (File outputFile : filesToWrite.keySet()) {
            // An interrupted write is reported as an InterruptedIOException with the interrupt
            // status kept, and the buffer is kept, so a later call writes the files still missing.
            io.createParentIfNecessary(outputFile);

            try {
                // Mode 0644 gives the owner read and write and everyone else read only.
                io.writeStringToFile(filesToWrite.get(outputFile), outputFile, 0, 0644);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException(outputFile.getAbsolutePath());
            }
        }

        // Cleared only after every file was written; an exception before this leaves the whole
        // buffer, including files already written, for the next call.
        filesToWrite.clear();
    }

    /**
     * Math.abs(Long.MIN_VALUE) is still negative, so that single value maps to 0; results range
     * from 0 to Long.MAX_VALUE and never put a minus sign into a file name.
     */
    private static long getRandomNumber() {
        final SecureRandom random = new SecureRandom();
        final long start = random.nextLong();

        return start == Long.MIN_VALUE ? 0 : Math.abs(start);
    }

    /**
     * Strips the root prefix from each path and stores the new plain list back in the map, so
     * after writing the in-memory paths are root-relative too. Example: root "/m" turns
     * "/m/appdata/components/c 7.xml" into "/appdata/components/c 7.xml", which setUpContentsMap
     * restores by prepending the root. An empty map deletes any existing contents file instead of
     * writing one.
     */
    private void writeContentsTo(File appdataFolder, String contentsName, Map<String, List<String>> data,
        String absolutePathToRemove) throws IOException {
        File contentsFile = new File(appdataFolder, contentsName);

        if (!data.isEmpty()) {
            for (String key : data.keySet()) {
                List<String> tmpList = new ArrayList<>();

                for (String fileName : data.get(key)) {
                    if (fileName.startsWith(absolutePathToRemove)) {
                        tmpList.add(fileName.substring(absolutePathToRemove.length(), fileName.length()));
                    } else {
                        tmpList.add(fileName);
                    }
                }

                data.put(key, tmpList);
            }

            serializeData(contentsFile, data);
        } else if (contentsFile.isFile()){
            io.deleteFile(contentsFile);
        }
    }

    /**
     * Example: component "c" under root "/m" gives /m/appdata/files/c_manifest.bin.
     */
    static File getFileListFile(String componentName, String matlabRoot) {
        return new File(new File(new File(matlabRoot, APPDATA), FILES), componentName + "_manifest.bin");
    }

    private void removeSharedFiles(Set<String> sharedFiles, String componentName) {
        for (String file : componentToFileListMap.get(componentName)) {
            if (sharedFiles.contains(file)) {
                sharedFiles.remove(file);
            }
        }
    }

    private Set<String> getAllFilesInComponents(String[] componentNames) {
        Set<String> fileSet = new LinkedHashSet<>();

        for (String componentName : componentNames) {
            if (componentToFileListMap.containsKey(componentName)) {
                fileSet.addAll(componentToFileListMap.get(componentName));
            }
        }

        return fileSet;
    }

    /**
     * Nothing is submitted when prodcontents.bin is absent. Each parser receives the whole
     * contents map and the architecture taken from its key, and its future is mapped to it so
     * errors it records can be checked after the wait.
     */
    private void startLoadingProductData(Map<Future<?>, FileListParser> futures, String matlabRoot) throws IOException {
        File appdataFolder = new File(matlabRoot, APPDATA);
        File productContentsFile = new File(appdataFolder, PRODUCT_CONTENTS_NAME);

        if (productContentsFile.isFile()) {
            setUpContentsMap(new File(matlabRoot), productContentsFile, installedProductContents);

            for (String key : installedProductContents.keySet()) {
                final FileListParser productParser = new ProductFileListParser(key, parserFactory, prodContainer, compContainer,
                        installedProductContents, getArchForName(key));
                futures.put(executor.submit(productParser), productParser);
            }
        }
    }

    /**
     * Works like the product loader, but component parsers also get the root path and
     * componentToFileListMap.
     */
    private void startLoadingComponentAndFileData(File matlabroot, Map<Future<?>, FileListParser> futures,
        File appdataFolder) throws IOException {
        final File componentContentsFile = new File(appdataFolder, COMPONENT_CONTENTS_NAME);

        if (componentContentsFile.isFile()) {
            setUpContentsMap(matlabroot, componentContentsFile, installedComponentContents);

            for (String key : installedComponentContents.keySet()) {
                final FileListParser componentParser = new ComponentFileListParser(key,
                    matlabroot.getAbsolutePath(), parserFactory, prodContainer, compContainer,
                    installedComponentContents, componentToFileListMap, getArchForName(key));

                futures.put(executor.submit(componentParser), componentParser);
            }
        }
    }

    /**
     * A key with no space returns the whole key, since lastIndexOf gives -1.
     */
    private static String getArchForName(String key) {
        return key.substring(key.lastIndexOf(' ') + 1);
    }

    @SuppressWarnings("unchecked")
    private static void setUpContentsMap(File matlabroot,
        File contentsFile, Map<String, List<String>> installedContents) throws IOException {
        final Map<String, List<String>> tmpInstalledContents
            = Collections.synchronizedMap((Map<String, List<String>>) deserializeData(contentsFile));

        for (String component : tmpInstalledContents.keySet()) {
            List<String> files = tmpInstalledContents.get(component);
            List<String> adjustedFiles = new ArrayList<>();

            for (String file : files) {
                adjustedFiles.add(matlabroot + file);
            }

            installedContents.put(component, adjustedFiles);
        }
    }

    /**
     * Futures are awaited one at a time in map order; after each, an IOException and then an
     * XMLParseException recorded by its parser is rethrown, so the first failure ends the wait and
     * later futures are not awaited. An exception escaping a parser arrives as ExecutionException
     * from get.
     */
    private static void blockUntilLoadingIsComplete(final Map<Future<?>, FileListParser> futures)
        throws InterruptedException, ExecutionException, IOException, XMLParseException {
        for (Future<?> future : futures.keySet()) {
            future.get();

            final FileListParser parser = futures.get(future);

            if (parser.getIOException() != null) {
                throw parser.getIOException();
            }
            if (parser.getXMLParseException() != null) {
                throw parser.getXMLParseException();
            }
        }
    }

    /**
     * The stream is closed inside the try so errors from flushing the final write propagate as
     * IOException; the quiet closes in finally only release streams left open by an earlier
     * failure.
     */
    private void serializeData(File outputFile, Object objectToSerialize) throws IOException {
        io.createParentIfNecessary(outputFile);

        ObjectOutputStream oos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(outputFile);
            bos = new BufferedOutputStream(fos);
            oos = new ObjectOutputStream(bos);

            oos.writeObject(objectToSerialize);
            oos.close();
        } finally {
            IOUtils.closeQuietly(oos);
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns the single object written by serializeData; ClassNotFoundException becomes an
     * IOException without a message, so callers handle one exception type.
     */
    static Object deserializeData(File contentsFile) throws IOException {
        Object deserialisedObject = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(contentsFile);
            bis = new BufferedInputStream(fis);
            ois = new ObjectInputStream(bis);

            deserialisedObject = ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException();
        } finally {
            IOUtils.closeQuietly(ois);
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(fis);
        }

        return deserialisedObject;
    }
}
