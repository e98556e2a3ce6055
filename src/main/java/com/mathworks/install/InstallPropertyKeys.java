package com.mathworks.install;

/**
 * Holds the property key "bat" as an interface constant.
 */
public interface InstallPropertyKeys
{
    String BAT = "bat";
}
