/*
 * Installs or removes a set of components under a destination folder, consulting a flow-control
 * handler and reporting progress to any observers; both methods can throw IOException or
 * InterruptedException.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

interface ComponentInstaller {
    void installComponents(File destinationFolder, InstallableComponent[] components, InstallFlowControlHandler flowControlHandler, InstallStatusObserver... observer) throws IOException, InterruptedException;

    void uninstallComponents(File destinationFolder, InstallableComponent[] components,
                             InstallFlowControlHandler flowControlHandler, InstallStatusObserver... observers) throws InterruptedException, IOException;
}
