package com.mathworks.install.archive;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extracts the archive data of a stream into a folder, telling the observers of each file.
 */
public interface ArchiveInputStreamExtractor {
    /**
     * InterruptedException means the task was cancelled, as the handler's checkTaskState reports
     * it.
     */
    void extract(InputStream inputStream, File outputDirectory, InstallFlowControlHandler flowControlHandler,
                 InstallStatusObserver... observers) throws IOException, InterruptedException;
}
