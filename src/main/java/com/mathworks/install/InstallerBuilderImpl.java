/*
 * Builds installers and uninstallers for one architecture from a shared product container. Reading
 * archives is a two-step cycle: startReadingArchives submits one parse task per entry of the given
 * folders to the executor and records each future with its file. finishReadingArchives then waits
 * on those futures and throws every failed file together. validateFik decodes a FIK through a
 * native method, and loadNativeLibrary loads native libraries with System.load. The addArchives
 * overloads each run a whole read cycle and then add products to an existing installer.
 */
package com.mathworks.install;

import com.mathworks.install.input.InstallationInputFile;
import com.mathworks.install.input.InstallationInputFileFactory;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.JNIException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

final class InstallerBuilderImpl
    implements InstallerBuilder {
    /**
     * Each of these must load: the first failure stops loadNativeLibrary with a JNIException, and
     * later libraries in the list are not tried.
     */
    private static final String[] CORE_NATIVE_LIBS = {
        "instutil",
        "mwinstall",
    };

    /**
     * Length of the array the native decoder fills; the whole array is handed on to the
     * ValidatedFik.
     */
    private static final int NR_CODES = 250;
    /**
     * Only the initial capacity of the input list; folders with more entries simply grow it.
     */
    private static final int ZIPFILE_LIST_SIZE = 100;

    /**
     * Architecture key passed to every product-container and factory lookup in this class.
     */
    private final String arch;
    private final ProductContainer productContainer;
    private final InstallerFactory installerFactory;
    private final InstalledProductData fileList;
    private final String[] additionalNativeLibs;
    /**
     * Written both by executor threads inside parse tasks and by finishReadingArchives, hence the
     * synchronized wrapper. It is emptied each time its contents are thrown.
     */
    private final Map<File, Exception> corruptedArchives = Collections.synchronizedMap(new HashMap<File, Exception>());
    /**
     * Ties each submitted parse task to its archive, so an ExecutionException can be charged to
     * the right file. It is touched only inside this class's synchronized methods.
     */
    private Map<Future<Void>, File> currentlyReadingArchives = new HashMap<Future<Void>, File>();
    /**
     * Set by startReadingArchives and never reset, so after the first cycle finishReadingArchives
     * no longer throws IllegalStateException.
     */
    private boolean readingArchives = false;
    private final ExecutorService executorService;
    private final InstallConfigurationPersistence installConfigurationPersistence;
    private final InstallationInputFileFactory installationInputFileFactory;

    InstallerBuilderImpl(final String arch,
                         final ProductContainer productContainer,
                         final InstallerFactory installerFactory,
                         final InstalledProductData fileList,
                         final InstallConfigurationPersistence installConfigurationPersistence,
                         final ExecutorService executorService,
                         final InstallationInputFileFactory installationInputFileFactory,
                         final String... additionalNativeLibs) {
        this.arch = arch;
        this.productContainer = productContainer;
        this.installerFactory = installerFactory;
        this.fileList = fileList;
        this.installConfigurationPersistence = installConfigurationPersistence;
        this.executorService = executorService;
        this.installationInputFileFactory = installationInputFileFactory;
        // The array is cloned, so later changes to the caller's array do not change which
        // libraries are tried.
        this.additionalNativeLibs = additionalNativeLibs.clone();
    }

    /**
     * Core libraries load first, in order, and any failure propagates. Optional libraries are
     * tried only after every core library has loaded, and each is attempted regardless of earlier
     * optional failures.
     */
    @Override
    public void loadNativeLibrary(final String path) throws JNIException {
        // Always load core native libs
        for (final String coreNativeLib : CORE_NATIVE_LIBS) {
            loadNativeLib(path, coreNativeLib);
        }

        // Optionally load additional native libraries which we don't fail if we
        // can't load
        for (final String additionalNativeLib : additionalNativeLibs) {
            try {
                loadNativeLib(path, additionalNativeLib);
            } catch (final Throwable ignored) {
                // Failures loading additional native libraries are ignored
            }
        }
    }

    private static void loadNativeLib(final String path, final String lib) throws
        JNIException {
        // mapLibraryName adds the platform prefix and suffix; for example "mwinstall" becomes
        // libmwinstall.so on Linux or mwinstall.dll on Windows. The result is then resolved
        // against path.
        final String libName = System.mapLibraryName(lib);
        final String pathName = new File(path, libName).getAbsolutePath();
        try {
            System.load(pathName);
        } catch (final Throwable e) {
            throw new JNIException(e);
        }
    }

    @Override
    public synchronized void startReadingArchives(final File[] installationFolders) {
        readingArchives = true;
        for (final InstallationInputFile file : getFilesToReadIn(installationFolders)) {
            final Callable<Void> fc = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        file.parse();
                    } catch (final XMLParseException e) {
                        corruptedArchives.put(file.getFile(), e);
                    } catch (final IOException e) {
                        corruptedArchives.put(file.getFile(), e);
                    }
                    return null;
                }
            };
            // Keyed by future, so calling startReadingArchives twice before finishing adds entries
            // rather than replacing them, and finish waits on all of them.
            currentlyReadingArchives.put(executorService.submit(fc), file.getFile());
        }
    }

    @Override
    public synchronized void finishReadingArchives() throws com.mathworks.install.CorruptedArchivesException {
        if (!readingArchives) {
            throw new IllegalStateException("startReadingArchives must be called prior to calling finishReadingArchives");
        }

        for (Future<Void> f : currentlyReadingArchives.keySet()) {
            try {
                f.get();
            } catch (InterruptedException e) {
                // On interruption the remaining futures are not waited on and no corruption is
                // reported; the interrupt status is kept for the caller.
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                // Reached for failures other than the two caught inside the task; the file is
                // looked up from the future that failed.
                corruptedArchives.put(currentlyReadingArchives.get(f), e);
            }
        }
        // The finished futures are dropped, so the next read cycle waits on and reports its own.
        currentlyReadingArchives.clear();
        if (!corruptedArchives.isEmpty()) {
            // The entries are copied before the shared map is cleared, so the exception keeps them
            // while the next cycle starts empty. For example, if two of five archives fail, the
            // exception holds two entries and the map is then empty.
            final Map<File, Exception> cor = new HashMap<File, Exception>();
            cor.putAll(corruptedArchives);
            corruptedArchives.clear();
            throw new CorruptedArchivesException(cor);
        }
    }

    @Override
    public synchronized boolean isFinishedReadingArchives() {
        for (Future<Void> f : currentlyReadingArchives.keySet()) {
            if (!f.isDone()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Build an installer from the products supported by the given configuration and FIK
     *
     * @return an Installer instance
     */
    @Override
    public Installer buildInstaller(
        final ValidatedFik fik,
        final InstallConfiguration config
                                   ) {

        // Keeps, in container order, only the products whose isSupported accepts both this
        // configuration and this FIK, then hands that array to the factory.
        final Collection<InstallableProduct> installableProductColl = new ArrayList<InstallableProduct>();
        for (final InstallableProduct product : productContainer.getInstallableProducts(arch)) {
            if (product.isSupported(config, fik)) {
                installableProductColl.add(product);
            }
        }
        return installerFactory.createInstaller(arch,
                                                installableProductColl.toArray(new InstallableProduct[installableProductColl.size()]));
    }

    /**
     * Validate a FIK
     *
     * @param fik FIK to validate
     * @return A ValidatedFik based on the input
     * @throws InvalidFikException       There's something wrong with the FIK
     * @throws WrongReleaseFikException  The FIK is for the wrong release
     */
    @Override
    public ValidatedFik validateFik(final String fik) throws
        InvalidFikException,
        WrongReleaseFikException {

        final FikData fikData = new FikData();
        final int[] codes = new int[NR_CODES];
        // A null FIK is rejected before the native call. Otherwise decipherFIK fills fikData and
        // codes, and any non-zero return marks the FIK invalid.
        if (fik == null || decipherFIK(fik, fikData, codes) != 0) {
            throw new InvalidFikException();
        }
        // A passcode version below the one in the resource bundle is treated as a different
        // release; an equal or higher version passes. For example, if the bundle holds 5, a FIK
        // decoding to 4 throws WrongReleaseFikException.
        if (fikData.getPasscodever() <
            Integer.parseInt(InstutilResourceKeys.PASSCODE.getString())) {
            throw new WrongReleaseFikException();
        }
        // The raw FIK string and the full codes array are kept in the result along with the two
        // decoded flags.
        return new ValidatedFikImpl(fik, fikData.isDemo(), fikData.isNetwork(), codes);
    }

    /**
     * Its int result serves only as a status, with zero meaning success; the decoded data comes
     * back by writing into fikData and codes.
     */
    private static native int decipherFIK(
        String fik,
        FikData fikData,
        int[] codes);

    // Internal class used to marshall the data in the FIK
    private static class FikData {
        /**
         * Holds the decoded flags and version, which validateFik reads after decipherFIK returns.
         */
        private boolean network;
        private boolean demo;
        private int passcodeVersion;

        public int getPasscodever() {
            return passcodeVersion;
        }

        public void setPasscodever(final int passcodeVersion) {
            this.passcodeVersion = passcodeVersion;
        }

        public boolean isDemo() {
            return demo;
        }

        public void setDemo(final boolean demo) {
            this.demo = demo;
        }

        public boolean isNetwork() {
            return network;
        }

        public void setNetwork(final boolean network) {
            this.network = network;
        }

    }

    /**
     * Search the finished start request and return the latest product with the given number.
     * This method can only be called after finish has been called
     *
     * @param productNumber the product number to find
     * @return the matching Product
     * @throws NoSuchProductException if the product is not available
     */
    @Override
    public Product getLatestProduct(final int productNumber) throws NoSuchProductException {
        // Collects every installable product with this number, sorts them with ProductComparator
        // and returns whichever sorts first. If no product matches, NoSuchProductException is
        // thrown.
        final List<Product> productList = new ArrayList<Product>();
        for (InstallableProduct installableProduct : productContainer.getInstallableProducts(arch)) {
            Product product = installableProduct.getProductData();
            if (productNumber == product.getProductNumber()) {
                productList.add(product);
            }
        }

        if (productList.isEmpty()) {
            throw new NoSuchProductException();
        } else {
            Collections.sort(productList, new ProductComparator());
            return productList.get(0);
        }
    }

    @Override
    public void addArchives(final File[] installationFolder,
                            final Installer installer,
                            final Product[] products) throws InvalidProductException {

        startReadingArchives(installationFolder);
        try {
            finishReadingArchives();
        } catch (CorruptedArchivesException e) {
            // If there is a corrupted archive, it will not show up as an option
            // for installation.
        }
        Collection<Product> invalidProduct = new ArrayList<Product>();
        // Every requested product is checked even after a miss, so the exception lists all
        // unmatched products at once. Matched products have already been added to the installer by
        // the time it is thrown.
        for (Product product : products) {
            InstallableProduct installableProduct = productContainer.getInstallableProductByNameAndVersion(product.getNameAndVersion());
            if (installableProduct != null) {
                installer.addProduct(installableProduct.getProductData());
            } else {
                invalidProduct.add(product);
            }
        }
        if (!invalidProduct.isEmpty()) {
            throw new InvalidProductException(invalidProduct);
        }


    }

    @Override
    public void addArchives(final File[] installationFolder,
                            final Installer installer,
                            final ValidatedFik fik) {
        // Taken before the read cycle, so only products that appear in the container after
        // reading, and that the FIK allows, are added below.
        InstallableProduct[] installableProducts = productContainer.getInstallableProducts(arch);
        startReadingArchives(installationFolder);
        try {
            finishReadingArchives();
        } catch (CorruptedArchivesException e) {
            // If there is a corrupted archive, it will not show up as an option
            // for installation.
        }

        for (InstallableProduct product : productContainer.getInstallableProducts(arch)) {
            // Membership relies on InstallableProduct equality, and the list view is rebuilt for
            // each product.
            if (!Arrays.asList(installableProducts).contains(product) && fik.canInstall(product.getProductData())) {
                installer.addProduct(product.getProductData());
            }
        }
    }

    @Override
    public Installer buildInstallerForUninstaller(final File installationFolder) throws InvalidInstallationFolderException {
        // Any failure to load the stored configuration, checked or unchecked, becomes an
        // invalid-folder error carrying the no-products message and the original cause.
        try {
            installConfigurationPersistence.load(installationFolder);
        } catch (Exception e) {
            throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_UNINSTALL_NOPRODUCTS_MESSAGE.getString(), e);
        }
        InstallableProduct[] installableProducts = productContainer.getInstallableProducts(arch);
        final Installer unInstaller = installerFactory.createUnInstaller(
            arch,
            installableProducts);

        // An uninstaller with nothing to offer is refused with the same message, but without a
        // cause.
        if (unInstaller.getAvailableProducts().length == 0) {
            throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_UNINSTALL_NOPRODUCTS_MESSAGE.getString());
        }

        return unInstaller;
    }

    @Override
    public void loadFileListData(final File installationFolder) throws
        IOException,
        ExecutionException,
        XMLParseException, InterruptedException {
        // Delegates entirely; every exception from loading passes straight through to the caller.
        fileList.loadAllData(installationFolder);
    }

    /**
     * Only direct entries of each folder are turned into inputs, directories included, and their
     * contents are not searched. A path that is not a directory is skipped without error.
     */
    private Collection<InstallationInputFile> getFilesToReadIn(final File[] installationFolders) {
        final Collection<InstallationInputFile> inputs = new ArrayList<InstallationInputFile>(ZIPFILE_LIST_SIZE);
        for (File installationFolder : installationFolders) {
            if (installationFolder.isDirectory()) {
                // listFiles returns null if the folder cannot be read, even though isDirectory
                // passed; such a folder gives no files.
                final File[] files = installationFolder.listFiles();
                for (File file : files == null ? new File[0] : files) {
                    inputs.add(installationInputFileFactory.createInstallationFile(file));
                }
            }
        }
        return inputs;
    }
}
