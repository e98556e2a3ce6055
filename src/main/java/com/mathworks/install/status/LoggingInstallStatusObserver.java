/*
 * Writes product and component install and uninstall events to the application log; every other
 * callback stays an inherited no-op. Products go through logMsg, components through debugMsg.
 */
package com.mathworks.install.status;

import com.google.inject.Inject;
import com.mathworks.instutil.logging.AppLogger;

public final class LoggingInstallStatusObserver
  extends InstallStatusObserverAdapter
{
  private final AppLogger appLogger;
  
  /**
   * Guice supplies the AppLogger when an injector builds this observer.
   */
  @Inject
  public LoggingInstallStatusObserver(AppLogger logger)
  {
    appLogger = logger;
  }
  
  public void addProduct(String productName)
  {
    appLogger.logMsg("Installing Product: " + productName);
  }
  
  public void removeProduct(String productName)
  {
    appLogger.logMsg("Uninstalling Product: " + productName);
  }
  
  public void addComponent(String component)
  {
    appLogger.debugMsg("Installing Component: " + component);
  }
  
  public void removeComponent(String component)
  {
    appLogger.debugMsg("Uninstalling Component: " + component);
  }
}
