/*
 * Maps each installer message constant to a key in the RES_Install resource bundle and turns it
 * into display text. The bundle is loaded once, when the enum class initializes, in the locale
 * that ResourceLocaleFactory picks for the current platform; getString looks the constant's key up
 * there and fills placeholders with MessageFormat.
 */
package com.mathworks.install.resources;

import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.ResourceLocaleFactory;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public enum InstallResourceKeys {
    EXTRACT_TITLE("extract.title"),
    INSTALL_RETRY_MESSAGE("exception.install.retry"),
    DLL_REGISTRATION_TIMEOUT_TITLE("registration.timeout.title"),
    DLL_REGISTRATION_TIMEOUT_MESSAGE("registration.timeout.msg"),
    REG_ASSEMBLY_ERROR_MESSAGE("dotnet.codesubgroup.exception"),
    GAC_INSTALL_ERROR_MESSAGE("dotnet.gacinstall.exception"),
    DOT_NET_BUILDER_ERROR_MESSAGE("netbuilder.error"),
    MATLAB_OLE_TITLE("matlab.oleserver.title"),
    MATLAB_OLE_MESSAGE("matlab.oleserver.errormsg"),
    MATLAB_SHORTCUT("matlab.shortcut"),
    ACTIVATE_MATLAB("activate.matlab"),
    DEACTIVATE_MATLAB("deactivate.matlab"),
    SERVICE_ERROR_NOT_FOUND("serviceerroralert.notfound"),
    SERVICE_ERROR_NOT_STOPPED("serviceerroralert.notstopped"),
    DELETE_PREFERENCES("uninstall.delete"),
    ERROR_NO_FILE_LIST("overwrite.error.nofilelist"),
    ERROR_INSTALLER_IN_FOLDER("overwrite.error.installer"),
    ERROR_INCOMPATIBLE_FILE_LIST_VERSION("overwrite.error.filelistversion"),
    ERROR_INCOMPATIBLE_FILE_LIST_USAGE("overwrite.error.filelistusage"),
    ERROR_WIN32_ON_WIN64("overwrite.error.win32onwin64"),
    ERROR_WIN64_ON_WIN32("overwrite.error.win64onwin32"),
    ERROR_UNINSTALL_NOPRODUCTS_MESSAGE("uninstall.error.msg1"),
    MATLAB_UNINSTALL_PROGRAMS_ENTRY("matlab.uninstall.programs.entry"),
    ITEM_WITH_ARCH_QUALIFICATION("item.with.arch.qualification");

    /**
     * Shared by all constants; if creating the bundle throws, the enum class fails to initialize
     * and no constant can be used.
     */
    private static final java.util.ResourceBundle BUNDLE = ResourceLocaleFactory.createResourceLocale(new PlatformImpl()).getBundle("com.mathworks.install.resources.RES_Install");
    private String resourceKey;

    private InstallResourceKeys(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    /**
     * Params fill placeholders by index, e.g. pattern "Install {0}" with param "X" gives "Install
     * X"; MessageFormat also treats single apostrophes as quotes even with no params.
     */
    public String getString(Object... params) {
        return MessageFormat.format(getBundleString(), params);
    }

    private String getBundleString() {
        // Throws MissingResourceException if the bundle has no entry for this key.
        return BUNDLE.getString(this.resourceKey);
    }
}
