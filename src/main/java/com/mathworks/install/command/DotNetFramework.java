/*
 * Access to the .NET framework: install or register an assembly file, each returning a boolean
 * result, and check whether the framework is available.
 */
package com.mathworks.install.command;

import java.io.File;

interface DotNetFramework
{
    boolean installAssembly(File individualAssemblyToInstall);

    boolean registerAssembly(String groupName, File individualAssemblyToRegister);

    boolean isAssemblyFrameworkAvailable();
}
