/*
 * Mutable record pairing one Product with its required components, platforms, required products,
 * release family, license name, state and usage strategy. Setters fill these in after
 * construction. Dependency checks compare product numbers, versions and the release family.
 * Support, activation and customer-facing queries are delegated to the usage strategy.
 */
package com.mathworks.install;

import com.mathworks.install.usage.UsageStrategy;
import com.mathworks.install.usage.UsageStrategyFactory;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

final class InstallableProductImpl implements InstallableProduct
{
    private static final String[] NO_PLATFORMS = new String[]{};
    private static final Product[] NO_REQUIRED_PRODUCTS = new Product[]{};

    private final Product product;
    /**
     * A LinkedHashSet, so duplicate components (by equals) are kept once and insertion order is
     * preserved, here and in addComponents.
     */
    private final Collection<ComponentData> requiredComponents;

    private String licenseName;
    private String releaseFamily;
    private String[] releasePlatforms;
    private Product[] requiredProducts;
    /**
     * Stays ProductState.NOTHING until setState changes it.
     */
    private ProductState productState = ProductState.NOTHING;

    /**
     * Starts with the strategy from the no-argument factory call, replaced whenever
     * setInstallerTypeUsage is called.
     */
    private UsageStrategy usageStrategy = UsageStrategyFactory.createUsageStrategy();

    InstallableProductImpl(Product product, ComponentData[] newRequiredComponents)
    {
        this.product = product;
        requiredComponents = new LinkedHashSet<>(Arrays.asList(newRequiredComponents));
        releasePlatforms = NO_PLATFORMS;
        requiredProducts = NO_REQUIRED_PRODUCTS;
    }

    public Product[] getRequiredProducts()
    {
        // Array getters return clones and the setters clone their input, so callers cannot
        // rearrange the stored arrays.
        return requiredProducts.clone();
    }

    public String getLicenseName()
    {
        return licenseName;
    }

    public String getReleaseFamily()
    {
        return releaseFamily;
    }

    public ComponentData[] getRequiredComponents(String archString)
    {
        // A component is kept if any of its platforms equals archString ignoring case; for
        // example, "WIN64" keeps a component listing "win64". The break stops a component that
        // lists the same platform twice from being added twice.
        final Collection<ComponentData> collection = new ArrayList<>();
        for (ComponentData componentData : requiredComponents) {
            final String[] platforms = componentData.getPlatforms();
            for (String platform : platforms) {
                if (platform.equalsIgnoreCase(archString)) {
                    collection.add(componentData);
                    break;
                }
            }
        }
        return collection.toArray(new ComponentData[collection.size()]);
    }

    public String[] getPlatforms()
    {
        return releasePlatforms.clone();
    }

    public Product getProductData()
    {
        return product;
    }

    public boolean satisfiesDependency(Product dependency)
    {
        // True only when the product numbers match, the version comparison result is zero or
        // above, and the release family equals RELEASE ignoring case. The && chain stops at the
        // first false, so versions are not compared when numbers differ. setReleaseFamily must
        // have been called first, because the third test dereferences the release family.
        return matchesDependency(dependency) &&
                (VersionUtils.compareVersionNumbers(product.getVersion(),
                                                    dependency.getVersion()) > -1) &&
                getReleaseFamily().equalsIgnoreCase(InstutilResourceKeys.RELEASE.getString());
    }


    public boolean matchesDependency(Product dependency)
    {
        // Compares only the int product numbers; version and release are ignored.
        return product.getProductNumber() == dependency.getProductNumber();
    }

    public boolean isSupported(InstallConfiguration installConfiguration, ValidatedFik fik)
    {
        return usageStrategy.isSupported(installConfiguration, fik, product);
    }

    public boolean canActivate(InstallConfiguration installConfiguration)
    {
        return usageStrategy.canActivate(installConfiguration);
    }

    public boolean isCustomerFacing() { return usageStrategy.isCustomerFacing(); }

    public void setLicenseName(String licenseName)
    {
        this.licenseName = licenseName;
    }

    public void addComponents(ComponentData[] components)
    {
        requiredComponents.addAll(Arrays.asList(components));
    }

    public void setRequiredProds(Product[] newProductData)
    {
        requiredProducts = newProductData.clone();
    }

    public void setPlatforms(String[] platforms)
    {
        this.releasePlatforms = platforms.clone();
    }

    public void setReleaseFamily(String releaseFamily)
    {
        this.releaseFamily = releaseFamily;
    }

    ProductState getState()
    {
        return productState;
    }

    void setState(ProductState state)
    {
        productState = state;
    }

    void setInstallerTypeUsage(final String[] usageTypes)
    {
        // Replaces the strategy that isSupported, canActivate and isCustomerFacing delegate to.
        usageStrategy = UsageStrategyFactory.createUsageStrategy(usageTypes);
    }
}
