package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Creates, in the folder named by the option's context (such as /usr/local/bin), a symbolic link
 * to an installed file, named like that file. Undo deletes the link only if it still points there.
 */
final class LinuxSymbolicLinkCommand implements Command
{
    private final IO io;
    private final String fileName;
    private final InstallOption option;
    private final AppLogger appLogger;

    /**
     * @param fileName the linked file, relative to the installation root
     */
    LinuxSymbolicLinkCommand(IO io, String fileName, InstallOption option, AppLogger appLogger)
    {
        this.io = io;
        this.fileName = fileName;
        this.option = option;
        this.appLogger = appLogger;
    }

    public void execute(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException
    {
        String target = getTarget(installRoot);
        File link = getLink();
        appLogger.logMsg("Creating symbolic link " + link.getAbsolutePath() + " to " + target);
        // The target is absolute, so the link resolves the same whichever folder it sits in.
        io.createSymLink(target, link.getAbsolutePath());
    }

    public void undo(String arch, File installRoot, InstallFlowControlHandler handler) throws IOException
    {
        Path link = getLink().toPath();
        // Compared with the same absolute target that execute wrote, so a plain file of that name,
        // or a link since pointed elsewhere, is kept.
        if (Files.isSymbolicLink(link) && Files.readSymbolicLink(link).toString().equals(getTarget(installRoot)))
        {
            appLogger.logMsg("Deleting symbolic link " + link);
            io.deleteFile(link.toFile());
        }
    }

    private String getTarget(File installRoot)
    {
        return new File(installRoot, fileName).getAbsolutePath();
    }

    private File getLink()
    {
        // Only the last name part is used: fileName "bin/tool" gives a link named tool in the
        // context folder.
        return new File(option.getContext(), new File(fileName).getName());
    }
}
