/*
 * Opens a zip file on disk with Commons Compress and hands out entry streams by name. The ZipFile
 * is opened in the constructor and stays open until closeQuietly, and every stream returned comes
 * from it.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.mathworks.install.archive.Archive;
import com.mathworks.install.archive.MissingEntryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FilenameUtils;

final class ZipArchive implements Archive
{
    private final ZipFile zipFile;
    private final File file;

    ZipArchive(File archiveFile) throws IOException
    {
        this.zipFile = new ZipFile(archiveFile);
        this.file = archiveFile;
    }

    public InputStream getInputStream(String entryName) throws IOException
    {
        ZipArchiveEntry zipArchiveEntry = zipFile.getEntry(entryName);

        // A miss retries with FilenameUtils.normalize, e.g. "dir/./f" becomes "dir/f"; if that
        // also misses, MissingEntryException reports the name as given, not the normalized one.
        if(zipArchiveEntry==null)
        {
        	//try again with the normalized entry name
        	zipArchiveEntry = zipFile.getEntry(FilenameUtils.normalize(entryName));

	        if (zipArchiveEntry == null)
	        {
	            throw new MissingEntryException(entryName);
	        }

	        return zipFile.getInputStream(zipArchiveEntry);
        }
        return zipFile.getInputStream(zipArchiveEntry);
    }

    public File getFile()
    {
        return file;
    }

    public void closeQuietly()
    {
        ZipFile.closeQuietly(zipFile);
    }
}
