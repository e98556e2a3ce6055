/* Replacement for the outside instutil library (not available): an operation on one parent folder. */
package com.mathworks.instutil;

import java.io.File;

/**
 * Called by {@link FolderUtils} for each parent folder of a file.
 */
public interface ParentFolderOperation {
    void execute(File folder);
}
