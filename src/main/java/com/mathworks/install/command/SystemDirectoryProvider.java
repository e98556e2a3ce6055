package com.mathworks.install.command;

import java.io.File;

/**
 * Gives the folder of the operating system's own programs and shared libraries.
 */
interface SystemDirectoryProvider
{
    File getSystemDirectory();
}
