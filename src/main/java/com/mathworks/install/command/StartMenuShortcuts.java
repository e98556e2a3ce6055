package com.mathworks.install.command;

import java.io.File;

/**
 * Abstracts Start Menu shortcut access so that creation and removal can be supplied per platform
 * or replaced in tests.
 */
public interface StartMenuShortcuts {

	/**
	 * Creates the shortcut in Start Menu folder
	 * @param target target of the shortcut
	 * @param shortcutName name of the shortcut
	 * @param applicationFolderName name of the folder where shortcut gets created
	 * @param appRelease appRelease of the application
	 */
	void createShortcutInStartMenuFolder(File target, String shortcutName, String applicationFolderName, String appRelease);

	/**
	 * Gets the Start Menu folder
	 * @return File pointing to the Start Menu folder
	 */
	File getStartMenuFolder();

	/**
	 * Gets the target of the shortcut
	 * @param shortcut File pointing to the shortcut
	 * @return Shortcut target path
	 */
	String getShortcutTargetPath(File shortcut);

}
