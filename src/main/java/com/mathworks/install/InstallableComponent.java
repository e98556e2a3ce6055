/*
 * Describes one installable component: its base name, release family, type, uncompressed size and
 * data, and an install step. install copies content from a ComponentSourceProvider into a
 * destination folder while reporting to observers. canBeSourcedBy tests whether a provider can
 * supply the component.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

interface InstallableComponent
{
    String getBaseName();

    String getReleaseFamily();

    String getType();

    long getUncompressedBytes();

    ComponentData getComponentData();

    void install(ComponentSourceProvider componentSourceProvider, File destinationFolder, InstallFlowControlHandler flowControlHandler,
                 InstallStatusObserver... observers) throws IOException, InterruptedException;

    boolean canBeSourcedBy(ComponentSourceProvider componentSourceProvider);
}
