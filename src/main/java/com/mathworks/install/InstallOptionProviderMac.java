package com.mathworks.install;

/**
 * Non-Windows option provider whose symbolic-link option defaults to on.
 */
final class InstallOptionProviderMac extends AbstractInstallOptionProviderNonWindows
{

    boolean getSymLinkDefault()
    {
        return true;
    }
}
