package com.mathworks.install;

/**
 * Windows option provider that reports the ".mexw32" extension.
 */
final class InstallOptionProviderWin32 extends AbstractInstallOptionProviderWindows
{
    @Override
    String getMexExtension()
    {
        return ".mexw32";
    }
}
