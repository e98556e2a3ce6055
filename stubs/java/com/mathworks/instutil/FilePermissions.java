/* Replacement for the outside instutil library (not available): setting Unix file permissions. */
package com.mathworks.instutil;

import java.io.IOException;

/**
 * Sets the Unix permission bits of a file.
 */
public interface FilePermissions {
    /**
     * @param mode permission bits such as 0755
     */
    void setFilePermissions(String path, int mode) throws IOException;
}
