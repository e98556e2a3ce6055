/*
 * Implements every InstallStatusObserver callback as an empty method, so a subclass overrides only
 * the events it needs.
 */
package com.mathworks.install.status;

import java.io.File;

/**
 * This class is concrete, so any callback added to InstallStatusObserver needs an empty body here
 * as well before this class and its subclasses compile.
 */
public class InstallStatusObserverAdapter
  implements InstallStatusObserver
{
  public void addProduct(String productId) {}
  
  public void removeProduct(String productId) {}
  
  public void addComponent(String componentId) {}
  
  public void removeComponent(String componentId) {}
  
  public void addFile(File file) {}
  
  public void removeFile(File file) {}
  
  public void updateUnits(long units) {}
  
  public void confirm() {}
  
  public void reset() {}
  
  public void finished() {}
  
  public void updateUnitsRemaining(long unitsRemaining) {}
  
  public void downloadingProduct(String productName, long size) {}
  
  public void updateDownloadUnits(String productName, long units, long totalUnits) {}
  
  public void finishedDownloading(long numUnits) {}
  
  public void postInstall() {}
  
  public void preInstall() {}
}
