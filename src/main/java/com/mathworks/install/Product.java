package com.mathworks.install;

/**
 * Represents a product being installed.
 */
public interface Product {
    /**
     * @return the product name
     */
	String getName();
	
    /**
     * @return the product name and version
     */
	String getNameAndVersion();
	
    /**
     * @return the product number
     */
	int getProductNumber();
	
    /**
     * @return the product version
     */
	String getVersion();

    /**
     * @return true if the product is controlling, false otherwise
     */
	boolean isControlling();
	
    /**
     * @return the product architecture.
     */
	String getArchitecture();
}
