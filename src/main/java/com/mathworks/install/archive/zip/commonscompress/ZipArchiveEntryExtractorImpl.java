/*
 * Writes one zip entry, whose data is read from the stream passed in, under an output directory.
 * The entry name becomes a platform path, is refused if it leaves that directory, is announced to
 * each observer, and is then written either as a symbolic link whose target is the entry's content
 * or as a regular file carrying the entry's time and Unix permission bits. Both kinds of write go
 * through the injected IO.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.google.inject.Inject;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.IOObserverAdapter;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.io.IOUtils;

final class ZipArchiveEntryExtractorImpl implements ZipArchiveEntryExtractor
{
    private final static int BUF_SIZE = 2048;

    private final IO myIO;

    @Inject
    ZipArchiveEntryExtractorImpl(IO io)
    {
        this.myIO = io;
    }

    public void extract(
            InputStream inputStream,
            ZipArchiveEntry zipArchiveEntry,
            File outputDirectory,
            InstallFlowControlHandler flowControlHandler,
            InstallStatusObserver... observers) throws IOException, InterruptedException
    {
        //convert slashes to what is appropriate for this platform
        File entryFile = new File(outputDirectory, fixSlashes(zipArchiveEntry.getName()));
        // The check runs before observers hear of the file or anything is written, so a refused
        // entry leaves nothing on disk.
        checkWithinDirectory(outputDirectory, entryFile, zipArchiveEntry.getName());
        
        for(InstallStatusObserver observer : observers)
        {
            observer.addFile(entryFile);
        }

        if(isSymlink(zipArchiveEntry))
        {
            //get the symlink's target path from the contents of the zip entry
            byte[] buffer = new byte[BUF_SIZE];
            // A target longer than BUF_SIZE (2048) bytes is cut to its first 2048; an empty entry
            // gives readLength 0 and an empty target. The bytes are turned into text with the
            // platform default charset.
            int readLength = IOUtils.read(inputStream,buffer,0,BUF_SIZE);
            String targetName = new String(buffer,0,readLength);

            //create a symlink from the link path to the target path
            myIO.createSymLink(targetName, entryFile.getAbsolutePath());
        }
        else
        {
            //copy the file contents to the outputDirectory
            myIO.createFileFromStream(inputStream, entryFile, zipArchiveEntry.getTime(), getPermissions(zipArchiveEntry), new IOObserver[]{new IOObserverAdapter(flowControlHandler, observers)});
        }
    }

    /**
     * make sure the entry file is located inside the output directory
     **/
    private static void checkWithinDirectory(File outputDirectory, File entryFile, String entryName) throws IOException
    {
        // Only the parent is canonicalized, so a last segment of ".." is refused by name below.
        // Example: output /out and entry "a/../../etc/x" give parent /etc, which fails both tests.
        String basePath = outputDirectory.getCanonicalPath();
        // The trailing separator keeps a sibling such as /out2 from passing as a path inside /out.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File parent = entryFile.getParentFile();
        String parentPath = parent == null ? basePath : parent.getCanonicalPath();
        boolean parentInside = parentPath.equals(basePath) || parentPath.startsWith(basePrefix);
        if (!parentInside || "..".equals(entryFile.getName()))
        {
            throw new IOException("Archive entry is outside of the output directory: " + entryName);
        }
    }

    private static int getPermissions(ZipArchiveEntry entry)
    {
        // Keeps the low twelve bits, the permission bits plus setuid, setgid and sticky; mode
        // 0100755 gives 0755.
        return entry.getUnixMode() & 0xFFF;
    }

    private static boolean isSymlink(ZipArchiveEntry zipArchiveEntry)
    {
        // A link mode such as 0120777 contains both bits of 0xA000 (octal 0120000) and passes.
        return (zipArchiveEntry.getUnixMode() & 0xA000) == 0xA000;
    }

    /**
     * convert slashes to what is appropriate for this platform
     **/
    private static String fixSlashes(final String entryName)
    {
        return entryName.replace('/', File.separatorChar);
    }
}
