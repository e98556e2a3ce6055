package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Acts on one file at a time for a {@link ProcessFilesCommand}, and undoes that action.
 */
interface FileProcessor
{
    /**
     * @param targetDir the installation root the command was run with
     */
    void processFile(File file, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException;

    /**
     * Receives the same file and targetDir as processFile, so it can rebuild the path it acted on.
     */
    void undoProcessFile(File file, File targetDir, InstallFlowControlHandler handler) throws IOException, InterruptedException;

    /**
     * @return the filter choosing the files of the source folder when no file is named
     */
    FilenameFilter getFilenameFilter();
}
