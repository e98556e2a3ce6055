package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

/**
 * Hands files of a source folder to a {@link FileProcessor}: the named files, or, when none are
 * named, every file of the folder that the processor's filter accepts.
 */
final class ProcessFilesCommand implements Command
{
    private final DirectoryResolver sourceResolver;
    private final FileProcessor processor;
    private final String[] fileNames;

    /**
     * @param rootPath the source folder, relative to the installation root unless absolute
     */
    ProcessFilesCommand(FileProcessor processor, String rootPath, String... fileNames)
    {
        this(new InstallationRootDirectoryResolver(rootPath), processor, fileNames);
    }

    ProcessFilesCommand(DirectoryResolver sourceResolver, FileProcessor processor, String... fileNames)
    {
        this.sourceResolver = sourceResolver;
        this.processor = processor;
        this.fileNames = fileNames;
    }

    public void execute(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        // The file list is worked out on each call, so undo sees the folder as it is then, not as
        // execute saw it.
        for (File file : getFiles(installRoot))
        {
            // Checked before each file, so a cancel stops between files and the files already
            // handled stay handled.
            handler.checkTaskState();
            processor.processFile(file, installRoot, handler);
        }
    }

    public void undo(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException, InterruptedException
    {
        for (File file : getFiles(installRoot))
        {
            handler.checkTaskState();
            processor.undoProcessFile(file, installRoot, handler);
        }
    }

    private File[] getFiles(File installRoot)
    {
        File sourceFolder = sourceResolver.resolveDirectory(installRoot);
        // With no names, the folder is listed through the processor's filter, in no set order;
        // with names, each is taken as given, even if missing or rejected by the filter.
        if (fileNames.length == 0)
        {
            // listFiles gives null when the folder does not exist.
            File[] files = sourceFolder.listFiles(processor.getFilenameFilter());
            return files == null ? new File[0] : files;
        }
        File[] files = new File[fileNames.length];
        for (int i = 0; i < fileNames.length; i++)
        {
            // Existence is not checked here; what a missing file does is up to the processor.
            files[i] = new File(sourceFolder, fileNames[i]);
        }
        return files;
    }
}
