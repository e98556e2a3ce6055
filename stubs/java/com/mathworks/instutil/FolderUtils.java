/* Replacement for the outside instutil library (not available): walking the folders above a file. */
package com.mathworks.instutil;

import java.io.File;

/**
 * Operations on the folders that hold a file.
 */
public interface FolderUtils {
    /**
     * Runs the operation on each parent folder of the file, deepest first, stopping before
     * stopFolder.
     */
    void recursivelyOperateOnFileAndParents(File file, File stopFolder, ParentFolderOperation operation);
}
