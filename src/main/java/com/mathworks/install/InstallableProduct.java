package com.mathworks.install;

/**
 * Specific information about a product requiring install.
 */
interface InstallableProduct
{
    String getLicenseName();

    String getReleaseFamily();

    Product[] getRequiredProducts();

    /**
     * Returns only the components whose platform list contains archString, compared without case.
     */
    ComponentData[] getRequiredComponents(String archString);

    String[] getPlatforms();

    Product getProductData();

    /**
     * Tests if an InstallableProduct satisfies a product requirement.
     * This requires the 'getProductData().getVersion()' to be at least
     * dependency.version, the 'getProductData().getProductNumber()' to equal the dependency's
     * product number, and the release family to match the current release.
     *
     * @param dependency requirement to test
     * @return true if satisfied, false otherwise
     */
    boolean satisfiesDependency(Product dependency);

    /**
     * Tests if an Installable Product has the same product number as a dependency
     *
     * @param dependency requirement to test
     * @return true if the product numbers match, false otherwise
     */
    boolean matchesDependency(Product dependency);

    /**
     * Decided by the product's usage strategy, given the configuration and the validated fik.
     */
    boolean isSupported(InstallConfiguration installConfiguration, ValidatedFik fik);

    boolean canActivate(InstallConfiguration installConfiguration);

    boolean isCustomerFacing();
}
