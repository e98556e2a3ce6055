/* Replacement for the outside instutil library (not available): the file operations of the installer. */
package com.mathworks.instutil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * File operations used while installing. Modes are Unix permission bits such as 0644; a mode of 0
 * leaves the permissions as they are created.
 */
public interface IO extends FolderUtils {
    /**
     * Deletes a file, a link or an empty folder.
     *
     * @return true if it was deleted
     */
    boolean deleteFile(File file);

    /**
     * Deletes a folder and everything in it.
     *
     * @return true if it was deleted
     */
    boolean deleteDirectory(File folder);

    boolean isDirectory(File file);

    boolean isFile(File file);

    /**
     * @return the files of the folder that the filter accepts; empty when the folder cannot be read
     */
    File[] listFiles(File folder, FileFilter filter);

    String readFileToString(File file) throws IOException;

    void writeStringToFile(String text, File file, long time, int mode, IOObserver... observers) throws IOException, InterruptedException;

    void createParentIfNecessary(File file) throws IOException;

    /**
     * Writes the stream into the file, telling the observers as bytes are written. A time of 0 or
     * less keeps the time of writing.
     */
    void createFileFromStream(InputStream inputStream, File file, long time, int mode, IOObserver[] observers) throws IOException, InterruptedException;

    void createSymLink(String target, String link) throws IOException;

    void copyFile(File source, File destination) throws IOException;

    void cpFileAsRoot(String source, String destination) throws IOException;

    void mkdirAsRoot(String folder);

    /**
     * Deletes the file, then each parent folder that is left empty, stopping before stopFolder.
     */
    void recursivelyDeleteFileAndParents(File file, File stopFolder) throws IOException;
}
