package com.mathworks.install.status;

import java.io.File;

/**
 * Callback sink for install and uninstall progress: product, component and file changes, unit
 * counts, download progress and lifecycle events.
 */
public abstract interface InstallStatusObserver
{
  public abstract void addProduct(String productName);
  
  public abstract void removeProduct(String productName);
  
  public abstract void addComponent(String componentName);
  
  public abstract void removeComponent(String componentName);
  
  public abstract void addFile(File file);
  
  public abstract void removeFile(File file);
  
  /**
   * Units are the installer's own progress measure and are not given as bytes here.
   */
  public abstract void updateUnits(long units);
  
  public abstract void confirm();
  
  public abstract void reset();
  
  public abstract void finished();
  
  public abstract void updateUnitsRemaining(long unitsRemaining);
  
  public abstract void downloadingProduct(String productName, long size);
  
  /**
   * Reports download progress for one product as units done out of totalUnits.
   */
  public abstract void updateDownloadUnits(String productName, long units, long totalUnits);
  
  public abstract void finishedDownloading(long numUnits);
  
  public abstract void postInstall();
  
  public abstract void preInstall();
}
