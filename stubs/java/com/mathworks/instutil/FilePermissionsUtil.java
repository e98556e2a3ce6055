/* Replacement for the outside instutil library (not available): Unix file permissions on this machine. */
package com.mathworks.instutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * Sets the permission bits where the file system has them; elsewhere it does nothing.
 */
public final class FilePermissionsUtil implements FilePermissions {
    /**
     * In the order of the bits, from 0400 down to 0001.
     */
    private static final PosixFilePermission[] PERMISSIONS = PosixFilePermission.values();

    public void setFilePermissions(String path, int mode) throws IOException {
        final Path file = Paths.get(path);
        if (Files.getFileAttributeView(file, PosixFileAttributeView.class) == null) {
            return;
        }
        final Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if ((mode & (0400 >> i)) != 0) {
                permissions.add(PERMISSIONS[i]);
            }
        }
        Files.setPosixFilePermissions(file, permissions);
    }
}
