/*
 * Decides whether a product may install with a validated key, whether activation is possible, and
 * customer facing status.
 */
package com.mathworks.install.usage;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Product;
import com.mathworks.install.ValidatedFik;

public interface UsageStrategy
{
  boolean isSupported(InstallConfiguration configuration, ValidatedFik fik, Product product);
  
  boolean canActivate(InstallConfiguration configuration);
  
  boolean isCustomerFacing();
}
