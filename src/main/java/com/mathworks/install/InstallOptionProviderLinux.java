package com.mathworks.install;

/**
 * Non-Windows option provider whose symbolic-link option defaults to off.
 */
final class InstallOptionProviderLinux extends AbstractInstallOptionProviderNonWindows
{

    boolean getSymLinkDefault()
    {
        return false;
    }
}
