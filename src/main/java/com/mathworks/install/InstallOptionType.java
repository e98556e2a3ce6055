package com.mathworks.install;

/**
 * Kinds of install option: shortcuts, file association, license service and files, preference
 * deletion, symbolic link, custom.
 */
public enum InstallOptionType
{
    START_MENU_SHORTCUT,
    FILE_ASSOCIATION,
    LICENSE_SERVICE,
    DESKTOP_SHORTCUT,
    CLIENT_LICENSE_FILE,
    SERVER_LICENSE_FILE,
    DELETE_PREFERENCES,
    SERVER_AND_CLIENT_LICENSE_FILE,
    SYMBOLIC_LINK,
    CUSTOM
}
