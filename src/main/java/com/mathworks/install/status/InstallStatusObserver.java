/*
 * Declares the callbacks through which an installer reports progress: products, components and
 * files added or removed, install and download unit counts, and the pre-install, confirm, reset
 * and finish stages.
 */
package com.mathworks.install.status;

import java.io.File;

public interface InstallStatusObserver
{
  void addProduct(String productName);
  
  void removeProduct(String productName);
  
  void addComponent(String componentName);
  
  void removeComponent(String componentName);
  
  void addFile(File file);
  
  void removeFile(File file);
  
  void updateUnits(long units);
  
  void confirm();
  
  void reset();
  
  void finished();
  
  void updateUnitsRemaining(long unitsRemaining);
  
  void downloadingProduct(String productName, long size);
  
  void updateDownloadUnits(String productName, long units, long totalUnits);
  
  void finishedDownloading(long numUnits);
  
  void postInstall();
  
  void preInstall();
}
