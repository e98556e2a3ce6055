package com.mathworks.install.command;

import java.io.File;

/**
 * Finds a folder from the installation root.
 */
interface DirectoryResolver
{
    /**
     * Called with the installation root the command runs with.
     */
    File resolveDirectory(File installRoot);
}
