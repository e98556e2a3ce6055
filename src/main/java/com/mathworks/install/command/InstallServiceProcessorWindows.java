package com.mathworks.install.command;

import com.mathworks.install.InstallOption;

/**
 * Installs each service under the account named by the option's context.
 */
final class InstallServiceProcessorWindows extends InstallServiceProcessor
{
    private final InstallOption option;

    InstallServiceProcessorWindows(InstallOption option)
    {
        this.option = option;
    }

    @Override
    String getAccount()
    {
        // Read when the service is installed, not when this processor is built.
        return option.getContext();
    }
}
