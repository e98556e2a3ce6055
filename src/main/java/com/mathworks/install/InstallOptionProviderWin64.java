package com.mathworks.install;

/**
 * Windows option provider that reports the ".mexw64" extension.
 */
final class InstallOptionProviderWin64 extends AbstractInstallOptionProviderWindows
{
    @Override
    String getMexExtension()
    {
        return ".mexw64";
    }
}
