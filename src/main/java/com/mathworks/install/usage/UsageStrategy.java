package com.mathworks.install.usage;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Product;
import com.mathworks.install.ValidatedFik;

/**
 * Decides, per installer usage, which products may be installed and whether activation is offered.
 */
public abstract interface UsageStrategy
{
  public abstract boolean isSupported(InstallConfiguration configuration, ValidatedFik fik, Product product);
  
  public abstract boolean canActivate(InstallConfiguration configuration);
  
  public abstract boolean isCustomerFacing();
}
