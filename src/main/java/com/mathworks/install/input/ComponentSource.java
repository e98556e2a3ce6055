package com.mathworks.install.input;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

/**
 * The files of one component, ready to be put into an installation folder.
 */
public interface ComponentSource {
    /**
     * The implementations here consume their stream, so extract should be called once per source.
     */
    void extract(File destinationFolder, InstallFlowControlHandler flowControlHandler, InstallStatusObserver... observers) throws IOException, InterruptedException;
}
