/*
 * Allows every product whatever the configuration or key, never offers activation, and reports
 * itself as not customer facing.
 */
package com.mathworks.install.usage;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Product;
import com.mathworks.install.ValidatedFik;

final class NonCustomerFacingUsageStrategy
  implements UsageStrategy
{
  public boolean isSupported(InstallConfiguration installerConfiguration, ValidatedFik fik, Product product)
  {
    return true;
  }
  
  public boolean canActivate(InstallConfiguration configuration)
  {
    return false;
  }
  
  public boolean isCustomerFacing()
  {
    return false;
  }
}
