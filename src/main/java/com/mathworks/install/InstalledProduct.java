/*
 * Snapshot of an installable product's name, number, version and release family, read once in the
 * constructor. It has no setters, so later changes to the source product are not reflected.
 */
package com.mathworks.install;

public class InstalledProduct
{
    private String name;
    private int number;
    private String version;
    private String release;

    InstalledProduct(InstallableProduct prod)
    {
        this.name = prod.getProductData().getName();
        this.number = prod.getProductData().getProductNumber();
        this.version = prod.getProductData().getVersion();
        this.release = prod.getReleaseFamily();
    }

    public String getName()
    {
        return name;
    }

    public int getNumber()
    {
        return number;
    }

    public String getVersion()
    {
        return version;
    }

    public String getRelease()
    {
        return release;
    }
}
