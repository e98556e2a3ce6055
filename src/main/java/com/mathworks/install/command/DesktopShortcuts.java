/*
 * Platform operations for desktop shortcuts: create one, find the desktop folder, and read a
 * shortcut's target path.
 */
package com.mathworks.install.command;

import java.io.File;

public interface DesktopShortcuts
{
    void createShortcutOnDesktop(File fileToLinkTo, String name, String release);

    File getDesktopFolder();

    String getShortcutTargetPath(File shortcutFile);
}
