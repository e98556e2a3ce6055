package com.mathworks.install.command;

import java.io.File;

/**
 * Resolves a path against the installation root, unless the path is absolute.
 */
final class InstallationRootDirectoryResolver implements DirectoryResolver
{
    private final String path;

    InstallationRootDirectoryResolver(String path)
    {
        this.path = path;
    }

    public File resolveDirectory(File installRoot)
    {
        File folder = new File(path);
        // An absolute path ignores the root: "/opt/x" stays as it is, while "bin" becomes
        // installRoot/bin.
        return folder.isAbsolute() ? folder : new File(installRoot, path);
    }
}
