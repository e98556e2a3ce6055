/* Replacement for the outside instutil library (not available): the installer's file operations on this machine. */
package com.mathworks.instutil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Does the file operations as the running user; the as-root operations do the same work.
 */
public final class FileIO implements IO {
    private static final int BUFFER_SIZE = 8192;

    private final FilePermissions filePermissions;

    public FileIO(FilePermissions filePermissions, SecurityOverride securityOverride) {
        this.filePermissions = filePermissions;
    }

    public boolean deleteFile(File file) {
        try {
            return Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            // A folder that still holds files is kept.
            return false;
        }
    }

    public boolean deleteDirectory(File folder) {
        return FileUtils.deleteQuietly(folder);
    }

    public boolean isDirectory(File file) {
        return file.isDirectory();
    }

    public boolean isFile(File file) {
        return file.isFile();
    }

    public File[] listFiles(File folder, FileFilter filter) {
        final File[] files = folder.listFiles(filter);
        return files == null ? new File[0] : files;
    }

    public String readFileToString(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    public void writeStringToFile(String text, File file, long time, int mode, IOObserver... observers) throws IOException, InterruptedException {
        createFileFromStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), file, time, mode, observers);
    }

    public void createParentIfNecessary(File file) throws IOException {
        FileUtils.forceMkdirParent(file.getAbsoluteFile());
    }

    public void createFileFromStream(InputStream inputStream, File file, long time, int mode, IOObserver[] observers) throws IOException, InterruptedException {
        createParentIfNecessary(file);
        Files.deleteIfExists(file.toPath());
        try (OutputStream outputStream = Files.newOutputStream(file.toPath())) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
                outputStream.write(buffer, 0, count);
                for (IOObserver observer : observers) {
                    observer.bytesWritten(count);
                }
            }
        }
        if (time > 0) {
            file.setLastModified(time);
        }
        if (mode != 0) {
            filePermissions.setFilePermissions(file.getAbsolutePath(), mode);
        }
    }

    public void createSymLink(String target, String link) throws IOException {
        final Path linkPath = Paths.get(link);
        createParentIfNecessary(linkPath.toFile());
        Files.deleteIfExists(linkPath);
        Files.createSymbolicLink(linkPath, Paths.get(target));
    }

    public void copyFile(File source, File destination) throws IOException {
        FileUtils.copyFile(source, destination);
    }

    public void cpFileAsRoot(String source, String destination) throws IOException {
        copyFile(new File(source), new File(destination));
    }

    public void mkdirAsRoot(String folder) {
        new File(folder).mkdirs();
    }

    public void recursivelyDeleteFileAndParents(File file, File stopFolder) throws IOException {
        if (deleteFile(file)) {
            recursivelyOperateOnFileAndParents(file, stopFolder, new ParentFolderOperation() {
                public void execute(File folder) {
                    deleteFile(folder);
                }
            });
        }
    }

    public void recursivelyOperateOnFileAndParents(File file, File stopFolder, ParentFolderOperation operation) {
        final File stop = stopFolder.getAbsoluteFile();
        for (File parent = file.getAbsoluteFile().getParentFile(); parent != null && !parent.equals(stop); parent = parent.getParentFile()) {
            operation.execute(parent);
        }
    }
}
