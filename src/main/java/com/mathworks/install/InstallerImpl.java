/*
 * Coordinates installing and uninstalling a set of products into a folder, handing each phase to
 * every injected ProductInstaller in array order. At construction the supplied products are split
 * into customer-facing ones, which can be selected, and non-customer-facing ones, which are
 * installed alongside any selection; products whose release family is not the current release are
 * logged and dropped. What is already in a target folder is read once per folder into cached
 * product and component containers. Those caches feed the overwrite, incompatibility, dependency,
 * size and progress-unit queries. The current install options are mutable state that the setters
 * replace and that install and uninstall pass to the installers.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class InstallerImpl implements Installer {
	private static final String WIN64= "win64";
	private static final String WIN32= "win32";
	private final String arch;
	private final IO io;
	private final AppLogger appLogger;
	/**
	 * Keys are the selectable wrappers built in addProduct; values are the products they stand
	 * for. Insertion order is kept, but getAvailableProducts sorts its result anyway.
	 */
	private final Map<AvailableProduct, InstallableProduct> availableProductMap= new LinkedHashMap<AvailableProduct, InstallableProduct>();
	/**
	 * Per-folder cache of installed products, filled together with componentContainerMap by
	 * populateContainers and never cleared, so a folder's contents are read at most once per
	 * instance.
	 */
	private final Map<File, ProductContainer> productContainerMap= new HashMap<File, ProductContainer>();
	private final Map<File, ComponentContainer> componentContainerMap= new HashMap<File, ComponentContainer>();
	private final ProductInstaller[] productInstallers;
	private final InstallOptionProvider installOptionProvider;
	private final InstalledProductData fileList;
	private final InstalledProductDataFactory fileListFactory;
	private final ProductContainer theProductContainer;
	/**
	 * Options passed to the installers by install and uninstall. They start as the defaults for
	 * the constructor-time selection and are replaced by setInstallOptions or setUninstallOptions.
	 */
	private InstallOption[] installOptions;
	/**
	 * These products are never offered for selection, but getAllProductsToBeInstalled always
	 * appends them, so they are installed with any selection.
	 */
	private final Collection<InstallableProduct> nonCustomerFacingProducts= new ArrayList<InstallableProduct>();
	
	@Inject
	InstallerImpl(final String arch,
				  final InstallableProduct[] availableProducts,
				  final InstallOptionProvider installOptionProvider,
				  final InstalledProductData fileList,
				  final InstalledProductDataFactory fileListFactory,
				  final ProductContainer productContainer,
				  final IO io,
				  final AppLogger appLogger,
				  final ProductInstaller... productInstallers) {
		this.arch= arch;
		this.fileListFactory= fileListFactory;
		theProductContainer= productContainer;
		this.io= io;
		this.appLogger= appLogger;
		// theProductContainer and appLogger must already be assigned here because addProduct uses
		// both.
		for (InstallableProduct installableProduct : availableProducts.clone()) {
			addProduct(installableProduct.getProductData());
		}
		this.installOptionProvider= installOptionProvider;
		this.fileList= fileList;
		this.productInstallers= productInstallers.clone();
		// This must run last: it needs installOptionProvider and the product map to be filled.
		installOptions= getInstallOptionsForCurrentProductSelection();
	}
	
    /**
     * A product is kept only when its release family equals the current release, ignoring case.
     * Customer-facing products become selectable entries; the others go to the always-installed
     * list.
     */
    public void addProduct(final Product product) {
    	InstallableProduct installableProduct= theProductContainer.getInstallableProduct(product);
		if (installableProduct.getReleaseFamily().equalsIgnoreCase(InstutilResourceKeys.RELEASE.getString())) {
			if (installableProduct.isCustomerFacing()) {
				availableProductMap.put(new AvailableProductImpl(installableProduct.getProductData()), installableProduct);
			} else {
				nonCustomerFacingProducts.add(installableProduct);
			}
		} else {
			appLogger.logMsg("Found unsupported release " + installableProduct.getReleaseFamily() +
					" for product: " + installableProduct.getProductData().getNameAndVersion());
		}
    }

	public void install(final File installDir, final InstallFlowControlHandler handler, final InstallStatusObserver... observers) throws IOException, InterruptedException {
		// Installed copies that the new selection would overwrite are removed before anything is
		// installed, using the removal options of the matching customer-facing products. If
		// nothing matches, no installer is called for this step.
		uninstallProducts(installDir, handler, getAllProductsToBeOverwritten(installDir), getOptionsToBeUninstalled(installDir), observers);

		final InstallableProduct[] allProductsToBeInstalled= getAllProductsToBeInstalled();
		// Every installer gets the same full list (the selection plus the non-customer-facing
		// products) and the same current options, in array order.
		for (final ProductInstaller productInstaller : productInstallers) {
			productInstaller.installProducts(arch, installDir, allProductsToBeInstalled, installOptions, handler, getComponentContainer(installDir), observers);
		}
		// The folder's contents data is written once all installers have finished, and only then
		// are observers told the run is finished.
		fileList.writeContentsData(installDir);
		for (InstallStatusObserver observer : observers) {
			observer.finished();
		}
	}
	
	/**
	 * An empty product array skips the installers and leaves the contents data unwritten.
	 */
	private void uninstallProducts(final File installDir, final InstallFlowControlHandler handler, final InstallableProduct[] products, final InstallOption[] opts, final InstallStatusObserver... observers) throws IOException, InterruptedException {
		if (productsToBeUninstalled(products)) {
			for (final ProductInstaller uninstaller : productInstallers) {
				uninstaller.uninstallProducts(arch, installDir, products, opts, handler, getInstalledProductContainer(installDir), getComponentContainer(installDir), observers);
			}
			fileList.writeContentsData(installDir);
		}
	}

	public void uninstall(final File installDir, final InstallFlowControlHandler handler, final InstallStatusObserver... observers) throws IOException, InterruptedException {
		// Arrays.asList is backed by the array, so the in-place reverse below works even though
		// the list has a fixed size. Products are removed in the reverse of their sorted selection
		// order.
		final List<InstallableProduct> selectedProducts= Arrays.asList(getSelectedCustomerFacingProducts());
		Collections.reverse(selectedProducts);
		uninstallProducts(installDir, handler, selectedProducts.toArray(new InstallableProduct[selectedProducts.size()]), installOptions, observers);
		for (InstallStatusObserver observer : observers) {
			observer.finished();
		}
	}

	/**
	 * The union of required products over the current selection, with duplicates removed by the
	 * set. The order of the result is not defined.
	 */
	public Product[] getDependencies() {
		final Collection<Product> dependencyResults= new HashSet<Product>();
		for (final InstallableProduct installableProduct : getSelectedCustomerFacingProducts()) {
			dependencyResults.addAll(Arrays.asList(installableProduct.getRequiredProducts()));
		}
		return dependencyResults.toArray(new Product[dependencyResults.size()]);
	}
	
	/**
	 * Anything already installed as customer-facing in the folder, or currently selected, counts
	 * as able to satisfy a dependency.
	 */
	public Product[] getDependencySatisfiers(final File installDir) {
		final Collection<Product> dependencyResults= new HashSet<Product>();
		dependencyResults.addAll(Arrays.asList(getProducts(getInstalledCustomerFacingProducts(installDir))));
		dependencyResults.addAll(Arrays.asList(getProducts(getSelectedCustomerFacingProducts())));
		return dependencyResults.toArray(new Product[dependencyResults.size()]);
	}
	
	/**
	 * Finds installed customer-facing products that stay in the folder but require a product being
	 * removed. Example: installed A and B, where B requires A, and A is selected again; A is in
	 * the removal list and B is not, so B is returned.
	 */
	public Product[] getProductsThatDependOnProductsToBeUninstalled(final File installDir) {
		final Collection<Product> dependents= new HashSet<Product>();
		final InstallableProduct[] installedProducts= getInstalledCustomerFacingProducts(installDir);
		final Map<Product, InstallableProduct> productToInstallableProductMap= getProductToInstallableProductMap(installedProducts);
		final Collection<InstallableProduct> installableProductsToBeRemoved= Arrays.asList(getCustomerFacingProductsToBeRemoved(installDir));
		for (final InstallableProduct installedProduct : installedProducts) {
			if (!installableProductsToBeRemoved.contains(installedProduct)) {
				for (Product requiredProduct : installedProduct.getRequiredProducts()) {
					// A required product that is not installed maps to null here, and null is
					// never in the removal list, so it is ignored.
					if (installableProductsToBeRemoved.contains(productToInstallableProductMap.get(requiredProduct))) {
						dependents.add(installedProduct.getProductData());
					}
				}
			}
		}
	    Product[] dependentProducts= dependents.toArray(new Product[dependents.size()]);
	    Arrays.sort(dependentProducts, new ProductComparator());
	    return dependentProducts;
	}

	public long getBytesRequired(final File installDir) {
		// With nothing selected the answer is 0, even though non-customer-facing products would
		// otherwise be counted.
		if (getSelectedAvailableProducts().length == 0) {
			return 0L;
		}
		return getBytesRequired(getAllProductsToBeInstalled(), installDir);
	}
	
	private long getBytesRequired(final InstallableProduct[] allProductsToBeInstalled, final File installDir) {
		long totalBytes= 0L;
		final InstallableProduct[] allProductsToBeOverwritten= getAllProductsToBeOverwritten(installDir);
		for (final ProductInstaller installer : productInstallers) {
			totalBytes+= installer.getBytesRequired(arch, installDir, allProductsToBeInstalled, allProductsToBeOverwritten, getInstalledProductContainer(installDir), getComponentContainer(installDir));
		}
		return totalBytes;
	}
	
	public long getUninstallTotalUnits(final File installDir) {
		return getUninstallTotalUnits(installDir, getCustomerFacingProductsToBeRemoved(installDir), installOptions);
	}
	
	/**
	 * Sums each installer's uninstall units; an empty product array gives 0 without calling any
	 * installer.
	 */
	private long getUninstallTotalUnits(final File installDir, final InstallableProduct[] products, final InstallOption[] options) {
		long totalUnits= 0L;
		if (productsToBeUninstalled(products)) {
			for (final ProductInstaller uninstaller : productInstallers) {
				totalUnits+= uninstaller.getUninstallUnits(arch, installDir, products, options, getInstalledProductContainer(installDir), getComponentContainer(installDir));
			}
		}
		return totalUnits;
	}
	
	private static boolean productsToBeUninstalled(final InstallableProduct[] products) {
		return products.length > 0;
	}
	
	public long getInstallTotalUnits(final File installDir) {
		long totalUnits= 0L;
		final InstallableProduct[] allProductsToBeInstalled= getAllProductsToBeInstalled();
		final InstallableProduct[] allProductsToBeOverwritten= getAllProductsToBeOverwritten(installDir);
		for (final ProductInstaller pi : productInstallers) {
			totalUnits+= pi.getInstallUnits(arch, installDir, allProductsToBeInstalled, allProductsToBeOverwritten, installOptions, getInstalledProductContainer(installDir), getComponentContainer(installDir));
		}
		// Install progress also covers removing the overwritten copies first, so their uninstall
		// units are added. This mirrors the uninstall step at the start of install.
		return totalUnits + getUninstallTotalUnits(installDir, allProductsToBeOverwritten, getOptionsToBeUninstalled(installDir));
	}
	
	private InstallOption[] getOptionsToBeUninstalled(final File installDir) {
		return installOptionProvider.getUninstallOptions(getProducts(getCustomerFacingProductsToBeRemoved(installDir)));
	}
	
	public InstallOption getDefaultPreferencesOption() {
		return installOptionProvider.getDefaultPreferencesOption();
	}

	/**
	 * The resulting options are the removal options of the selected customer-facing products, plus
	 * each passed option that is marked selected. Passed options are added only while at least one
	 * controlling product is selected; otherwise all of them are ignored.
	 */
	public void setUninstallOptions(final InstallOption... options) {
		final Collection<Product> productsSelected= new ArrayList<Product>();
		final Collection<InstallOption> installOpts= new ArrayList<InstallOption>();
		productsSelected.addAll(Arrays.asList(getProducts(getSelectedCustomerFacingProducts())));
		installOpts.addAll(Arrays.asList(installOptionProvider.getUninstallOptions(productsSelected.toArray(new Product[productsSelected.size()]))));
		for (InstallOption option : options) {
			if (isAnyControllingProductSelected()) {
				if (option.isSelected()) {
					installOpts.add(option);
				}
			}
		}
		installOptions= installOpts.toArray(new InstallOption[installOpts.size()]);
	}

	public AvailableProduct[] getAvailableProducts() {
		final AvailableProduct[] availableProducts= availableProductMap.keySet().toArray(new AvailableProduct[availableProductMap.size()]);
		Arrays.sort(availableProducts, new ProductComparator());
		return availableProducts;
	}
	
	/**
	 * Fills the cache on first request. populateContainers stores both containers for the folder,
	 * so the second lookup finds an entry.
	 */
	private synchronized ProductContainer getInstalledProductContainer(final File folder) {
		if (productContainerMap.containsKey(folder)) {
			return productContainerMap.get(folder);
		}
		else {
			populateContainers(folder);
		}
		return productContainerMap.get(folder);
	}
	
	private synchronized ComponentContainer getComponentContainer(final File folder) {
		if (componentContainerMap.containsKey(folder)) {
			return componentContainerMap.get(folder);
		}
		else {
			populateContainers(folder);
		}
		return componentContainerMap.get(folder);
	}
	
	/**
	 * If reading the folder throws, the error is logged and empty containers are cached in place
	 * of partial ones. The folder then looks empty, and it is not read again for this instance.
	 */
	private synchronized void populateContainers(final File folder) {
		ComponentContainerImpl componentContainer= new ComponentContainerImpl(new ComponentSourceContainerImpl());
		ProductContainerImpl productContainer= new ProductContainerImpl();
		try {
			fileListFactory.createInstalledProductData(folder, productContainer, componentContainer);
		} catch (Exception e) {
			appLogger.logMsg("Could not read the installed products in " + folder + ": " + e);
			componentContainer= new ComponentContainerImpl(new ComponentSourceContainerImpl());
			productContainer= new ProductContainerImpl();
		}
		componentContainerMap.put(folder, componentContainer);
		productContainerMap.put(folder, productContainer);
	}
	
	/**
	 * Returns normally when the folder has no appdata directory and no bin directory for this
	 * architecture, for example a new or empty folder.
	 */
	public void checkIfOverwritePossible(final File installDir) throws InvalidInstallationFolderException {
		final File binFile= new File(new File(installDir, "bin"), arch);
		if (appdataExists(installDir)) {
			validateFileList(installDir);
			// The cross-architecture checks run only when no products for this architecture are
			// recorded. For example, installing win64 into a folder that records only win32
			// products fails here.
			if (fileListEmptyForThisArchitecture(installDir)) {
				checkWin32OnWin64(installDir);
				checkWin64OnWin32(installDir);
			}
		} else if (io.isDirectory(binFile)) {
			checkInstallingToSameFolderAsInstaller(binFile);
			throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_NO_FILE_LIST.getString());
		}
	}
	
	private void validateFileList(final File installDir) throws InvalidInstallationFolderException {
		fileListFactory.createInstalledProductDataVersion().validate(installDir);
	}

	private boolean appdataExists(final File installDir) {
		return io.isDirectory(new File(installDir, "appdata"));
	}
	
	private void checkInstallingToSameFolderAsInstaller(final File binFile) throws InvalidInstallationFolderException {
		// System.mapLibraryName adds the platform's prefix and suffix, for example mwinstall.dll
		// on Windows or libmwinstall.so on Linux.
		final File installerLibraryFile= new File(binFile, System.mapLibraryName("mwinstall"));
		if (io.isFile(installerLibraryFile)) {
			throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_INSTALLER_IN_FOLDER.getString());
		}
	}

	private void checkWin64OnWin32(final File installDir) throws InvalidInstallationFolderException {
		if (arch.equalsIgnoreCase(WIN64) && getAllInstalledProducts(installDir, WIN32).length > 0) {
			throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_WIN64_ON_WIN32.getString());
		}
	}

	private void checkWin32OnWin64(final File installDir) throws InvalidInstallationFolderException {
		if (arch.equalsIgnoreCase(WIN32) && getAllInstalledProducts(installDir, WIN64).length > 0) {
			throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_WIN32_ON_WIN64.getString());
		}
	}

	private boolean fileListEmptyForThisArchitecture(final File installDir) {
		return getAllInstalledProducts(installDir).length == 0;
	}
	
	public AvailableProduct[] getSelectedProductsAlreadyInstalled(final File installDir) {
		final Collection<AvailableProduct> selectedProducts= new ArrayList<AvailableProduct>();
		for (final InstallableProduct installedProduct : getInstalledCustomerFacingProducts(installDir)) {
			for (final AvailableProduct selectedProduct : getSelectedAvailableProducts()) {
				if (productsMatch(installedProduct.getProductData(), selectedProduct)) {
					selectedProducts.add(selectedProduct);
				}
			}
		}
		return selectedProducts.toArray(new AvailableProduct[selectedProducts.size()]);
	}

	private static boolean productsMatch(final Product installedProduct, final AvailableProduct p) {
		return matchesInstalledProduct(installedProduct, p.getProductNumber(), p.getVersion(), p.getArchitecture());
	}
	
	/**
	 * Two products match when their numbers are equal and either their versions differ or their
	 * architectures are equal, ignoring case. Example: number 1, version 2.0 against an installed
	 * 1.0 matches whatever the architectures; the same version matches only on the same
	 * architecture.
	 */
	private static boolean matchesInstalledProduct(final Product installedProduct, final int productNumber, final String productVersion, final String productArch) {
		return productNumber == installedProduct.getProductNumber() &&
				(VersionUtils.compareVersionNumbers(
						productVersion, installedProduct.getVersion()) != 0 ||
						productArch.equalsIgnoreCase(installedProduct.getArchitecture()));
	}
	
	/**
	 * If any selected product is incompatible with the folder, every installed customer-facing
	 * product is to be removed. Otherwise only installed products that match a selected product
	 * are.
	 */
	private InstallableProduct[] getCustomerFacingProductsToBeRemoved(final File installDir) {
		if (getIncompatibleProducts(installDir).length > 0) {
			return getInstalledCustomerFacingProducts(installDir);
		}
		final Collection<InstallableProduct> dups= new ArrayList<InstallableProduct>();
		for (final InstallableProduct installedProduct : getInstalledCustomerFacingProducts(installDir)) {
			for (final AvailableProduct selectedProduct : getSelectedAvailableProducts()) {
				if (productsMatch(installedProduct.getProductData(), selectedProduct)) {
					dups.add(installedProduct);
				}
			}
		}
		return dups.toArray(new InstallableProduct[dups.size()]);
	}
	
	/**
	 * Same rule as the customer-facing removal list, but applied to all installed products of this
	 * architecture against the full install list, including the non-customer-facing products.
	 */
	private InstallableProduct[] getAllProductsToBeOverwritten(final File installDir) {
		if (getIncompatibleProducts(installDir).length > 0) {
			return getAllInstalledProducts(installDir);
		}
		final Collection<InstallableProduct> dups= new ArrayList<InstallableProduct>();
		for (final InstallableProduct installedProduct : getAllInstalledProducts(installDir)) {
			for (final InstallableProduct selectedProduct : getAllProductsToBeInstalled()) {
				if (productsMatch(installedProduct.getProductData(),	selectedProduct.getProductData())) {
					dups.add(installedProduct);
				}
			}
		}
		return dups.toArray(new InstallableProduct[dups.size()]);
	}

	private static boolean productsMatch(final Product installedProduct, final Product p) {
		return matchesInstalledProduct(installedProduct, p.getProductNumber(), p.getVersion(), p.getArchitecture());
	}

	private InstallableProduct[] toInstallableProducts(final AvailableProduct[] selectedProducts) {
		final Collection<InstallableProduct> selectedInstallableProducts= new ArrayList<InstallableProduct>();
		for (final AvailableProduct selectedProduct : selectedProducts) {
			selectedInstallableProducts.add(availableProductMap.get(selectedProduct));
		}
		return selectedInstallableProducts.toArray(new InstallableProduct[selectedInstallableProducts.size()]);
	}

	/**
	 * Only controlling products are checked. Such a product is incompatible when any installed
	 * product of this architecture belongs to another release family; the break stops it from
	 * being added more than once.
	 */
	public AvailableProduct[] getIncompatibleProducts(final File installDir) {
		final Collection<AvailableProduct> incompatibleProducts= new ArrayList<AvailableProduct>();
		final AvailableProduct[] selectedProducts= getSelectedAvailableProducts();
		final InstallableProduct[] alreadyInstalledProducts= getAllInstalledProducts(installDir);
		for (final AvailableProduct selectedProduct : selectedProducts) {
			final InstallableProduct product= availableProductMap.get(selectedProduct);
			if (product.getProductData().isControlling()) {
				for (final InstallableProduct alreadyInstalledProduct : alreadyInstalledProducts) {
					if (!product.getReleaseFamily().equalsIgnoreCase(alreadyInstalledProduct.getReleaseFamily())) {
						incompatibleProducts.add(selectedProduct);
						break;
					}
				}
			}
		}
		return incompatibleProducts.toArray(new AvailableProduct[incompatibleProducts.size()]);
	}
	
	/**
	 * True when any installed product of this architecture has the same product number and a
	 * higher version. Architecture is not compared.
	 */
	public boolean folderContainsNewerVersion(final AvailableProduct selectedProduct, final File installDir) {
		final InstallableProduct[] allInstalledProducts= getAllInstalledProducts(installDir);
		for (final InstallableProduct installedProduct : allInstalledProducts) {
			final Product installedProductData= installedProduct.getProductData();
			final Product selectedProductData= availableProductMap.get(selectedProduct).getProductData();
			if (installedProductData.getProductNumber() == selectedProductData.getProductNumber() && VersionUtils.compareVersionNumbers(installedProductData.getVersion(), selectedProductData.getVersion()) > 0) {
				return true;
			}
		}
		return false;
	}
	
	private InstallableProduct[] getInstalledCustomerFacingProducts(final File installDir) {
		final Collection<InstallableProduct> customerFacingProducts= new ArrayList<InstallableProduct>();
		for (final InstallableProduct product : getAllInstalledProducts(installDir)) {
			if (product.isCustomerFacing()) {
				customerFacingProducts.add(product);
			}
		}
		return customerFacingProducts.toArray(new InstallableProduct[customerFacingProducts.size()]);
	}
	
	private InstallableProduct[] getAllInstalledProducts(final File installDir) {
		// The container's array is sorted in place before it is returned, so callers see installed
		// products in comparator order.
		final InstallableProduct[] installedProducts= getInstalledProductContainer(installDir).getInstallableProducts(arch);
	    Arrays.sort(installedProducts, new InstallableProductComparator());
	    return installedProducts;
	}
	
	private InstallableProduct[] getAllInstalledProducts(final File installDir, final String productArch) {
		final InstallableProduct[] installedProducts= getInstalledProductContainer(installDir).getInstallableProducts(productArch);
	    Arrays.sort(installedProducts, new InstallableProductComparator());
	    return installedProducts;
	}

	public InstallOption[] getInstallOptionsForCurrentProductSelection(final Product... unselectedCustomerFacingProducts) {
		final Collection<Product> productList= new ArrayList<Product>();
		productList.addAll(Arrays.asList(unselectedCustomerFacingProducts));
		productList.addAll(Arrays.asList(getProducts(getSelectedCustomerFacingProducts())));
		return getInstallOptions(productList.toArray(new Product[productList.size()]));
	}
	
	private static Product[] getProducts(final InstallableProduct[] products) {
		final Collection<Product> productList= new ArrayList<Product>();
		for (final InstallableProduct product : products) {
			productList.add(product.getProductData());
		}
		return productList.toArray(new Product[productList.size()]);
	}
	
	private InstallOption[] getInstallOptions(final Product[] selectedProducts) {
		return installOptionProvider.getDefaultInstallOptions(selectedProducts);
	}
	
	public boolean isAnyControllingProductSelected() {
		for (final InstallableProduct product : getSelectedCustomerFacingProducts()) {
			if (product.getProductData().isControlling()) {
				return true;
			}
		}
		return false;
	}
	
	public void setInstallOptions(final InstallOption[] installOptions) {
		this.installOptions= installOptions.clone();
	}

	/**
	 * Selected customer-facing products come first, in sorted order, followed by every
	 * non-customer-facing product.
	 */
	private InstallableProduct[] getAllProductsToBeInstalled() {
		final Collection<InstallableProduct> allProductsToBeInstalled= new ArrayList<InstallableProduct>();
		allProductsToBeInstalled.addAll(Arrays.asList(getSelectedCustomerFacingProducts()));
		allProductsToBeInstalled.addAll(nonCustomerFacingProducts);
		return allProductsToBeInstalled.toArray(new InstallableProduct[allProductsToBeInstalled.size()]);
	}

	private InstallableProduct[] getSelectedCustomerFacingProducts() {
		return toInstallableProducts(getSelectedAvailableProducts());
	}

	/**
	 * A product counts as selected when canInstall is true. The result follows the sorted order of
	 * getAvailableProducts.
	 */
	public AvailableProduct[] getSelectedAvailableProducts() {
		final Collection<AvailableProduct> selectedProducts= new ArrayList<AvailableProduct>();
		for (final AvailableProduct availableProduct : getAvailableProducts()) {
			if (availableProduct.canInstall()) {
				selectedProducts.add(availableProduct);
			}
		}
		return selectedProducts.toArray(new AvailableProduct[selectedProducts.size()]);
	}
	
	/**
	 * If two installed products share equal product data, the later one in the array replaces the
	 * earlier one.
	 */
	private static Map<Product, InstallableProduct> getProductToInstallableProductMap(final InstallableProduct[] installedProducts) {
		final Map<Product, InstallableProduct> productMap= new HashMap<Product, InstallableProduct>();
		for (final InstallableProduct installedProduct : installedProducts) {
			productMap.put(installedProduct.getProductData(), installedProduct);
		}
		return productMap;
	}

	/**
	 * True as soon as any product in the full install list can activate under the given
	 * configuration; false when that list is empty.
	 */
	public boolean canActivate(final InstallConfiguration installConfiguration) {
		for (InstallableProduct product : getAllProductsToBeInstalled()) {
			if (product.canActivate(installConfiguration)) {
				return true;
			}
		}
		return false;
	}
}
