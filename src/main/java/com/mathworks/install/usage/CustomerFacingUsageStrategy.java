/*
 * Decides product and activation availability from a fixed list of usage names, each checked
 * against the install configuration.
 */
package com.mathworks.install.usage;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Product;
import com.mathworks.install.ValidatedFik;

import java.util.Arrays;
import java.util.Collection;

final class CustomerFacingUsageStrategy
  implements UsageStrategy
{
  private final Collection<String> installerUsages;
  
  /**
   * Arrays.asList keeps the caller's order, which sets the usage isSupported tests first; with no
   * usages, both checks return false.
   */
  CustomerFacingUsageStrategy(String... usage)
  {
    installerUsages = Arrays.asList(usage);
  }
  
  public boolean isSupported(InstallConfiguration installerConfiguration, ValidatedFik fik, Product product)
  {
    // The first supported usage decides; the product must then be installable with the key.
    for (String usage : installerUsages) {
      if (installerConfiguration.isSupported(usage)) {
        return fik.canInstall(product);
      }
    }
    return false;
  }
  
  /**
   * True once any listed usage can be activated, so list order does not change the answer.
   */
  public boolean canActivate(InstallConfiguration configuration)
  {
    for (String usage : installerUsages) {
      if (configuration.canActivate(usage)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isCustomerFacing()
  {
    return true;
  }
}
