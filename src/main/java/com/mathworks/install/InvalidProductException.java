/*
 * Checked exception that carries the products found invalid and turns them into display names for
 * a message.
 */
package com.mathworks.install;

import java.util.ArrayList;
import java.util.Collection;

public class InvalidProductException extends Exception {
	private final Collection<Product> invalidProducts;

	public InvalidProductException(final Collection<Product> invalidProducts) {
		// The caller's collection is stored by reference, not copied, so later changes to it show
		// up in the names returned.
		this.invalidProducts= invalidProducts;
	}
	
	public Collection<String> getNamesOfInvalidProducts() {
		final Collection<Product> products= invalidProducts;
		final Collection<String> productNames= new ArrayList<String>();
		for (Product product : products) {
			productNames.add(product.getNameAndVersion());
		}
		return productNames;
	}
}
