package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

/**
 * Installs the license manager startup item under /Library/StartupItems/MATLABLmgr from templates
 * in matlabroot/etc/MATLABLmgr. Undo does nothing, so files written here stay after a rollback.
 */
final class InstallLicenseManagerServiceCommandMac implements Command {

    static final String LMGR_STARTUP_NAME = "MATLABLmgr";
    static final String STARTUP_PARAMETERS_PLIST_NAME = "StartupParameters.plist";
    
    /**
     * Resolves to /Library/StartupItems, an absolute system folder, which is why writes into it go
     * through the as-root IO calls.
     */
    static final File STARTUP_ITEMS_FOLDER = new File(new File(File.separator + "Library"), "StartupItems");
    static final File LMGR_STARTUP_FOLDER = new File(STARTUP_ITEMS_FOLDER, LMGR_STARTUP_NAME);
    static final File TARGET_LMGR_STARTUP_FILE = new File(LMGR_STARTUP_FOLDER, LMGR_STARTUP_NAME);
    static final File TARGET_STARTUP_PARAMETERS_PLIST_FILE = new File(LMGR_STARTUP_FOLDER, STARTUP_PARAMETERS_PLIST_NAME);
    
    static final String PATH_TO_MATLAB_TEMPLATE = "<PATH_TO_MATLAB>";
    static final String USER_NAME_FOR_LICENSE_MANAGER_TEMPLATE = "<USER_NAME_FOR_LICENSE_MANAGER>";
    private static final String BACKUP_FILE_DATE_PATTERN = "yyyyMMdd-HHmmss";
    private static final String BACKUP_FILE_EXTENSION_PREFIX = ".bak-";

    
    private final InstallOption installOption;
    private final IO myIO;
    private final FilePermissions fp;

    
    InstallLicenseManagerServiceCommandMac (final InstallOption installOption, final IO myIO, final FilePermissions fp) {
        this.installOption = installOption;
        this.myIO = myIO;
        this.fp = fp;
    }
    
    
	@Override
	public void execute(final String arch, final File matlabRoot, final InstallFlowControlHandler flowHandler)
			throws IOException, InterruptedException {
		// Order matters: the target folder must exist before either file is copied into it as
		// root.
		createStartupItemsFolder(LMGR_STARTUP_FOLDER); //create a folder inside StartupItems named MATLABLmgr
		createLmgrStartupFile(matlabRoot); // copy a file named MATLABLmgr from matlabroot/etc/MATLABLmgr/MATLABLmgr to MATLABLMgr dir
		createStartupParametersPlistFile(matlabRoot);	// copy StartupParameters.plist file to TARGET_STARTUP_PARAMETERS_PLIST_FILE
	}

	/**
	 * Skips creation when the folder is already a directory, so a rerun of the installer does not
	 * fail here.
	 */
	private void createStartupItemsFolder(final File lmgrStartupFolder) {
		if(!lmgrStartupFolder.isDirectory()){
			myIO.mkdirAsRoot(lmgrStartupFolder.getAbsolutePath());
		}
	}
    
	/**
	 * Builds the file in a fresh temp dir, then copies every file in that dir into the startup
	 * folder. A backup of an existing target lands in the same temp dir first, so it is also
	 * copied next to the new file, for example as MATLABLmgr.bak-20240102-030405.
	 */
	private void createLmgrStartupFile(final File matlabRoot) throws IOException, InterruptedException {
		final File tmpDir = createTmpDir();
        createBackupFileIfExists(TARGET_LMGR_STARTUP_FILE, tmpDir); //check if file already exists in target location and create backup in tmp folder
		final File fileInLicenseManagerStartupDirectory = getFileInLicenseManagerStartupDirectory(matlabRoot, LMGR_STARTUP_NAME);
		
		final String replacedContent = replacePathAndUsernameInString(matlabRoot,
				installOption.getContext(), myIO.readFileToString(fileInLicenseManagerStartupDirectory));
		//create file in tmp dir
		final File tmpLmgrFile = new File(tmpDir, LMGR_STARTUP_NAME);
		// Mode 0755 keeps the startup script executable.
		myIO.writeStringToFile(replacedContent, tmpLmgrFile, 0L, 0755);
		
		//copy files from tmp dir to target dir
		final Iterator<File> iterator = FileUtils.iterateFiles(tmpDir, null, false);
		// Not recursive and with no extension filter, so every plain file in the temp dir is
		// copied, backup included.
		while (iterator.hasNext()) {
			final File tmpFile = iterator.next();
			final File targetFile = new File(LMGR_STARTUP_FOLDER, tmpFile.getName());
			myIO.cpFileAsRoot(tmpFile.getAbsolutePath(), targetFile.getAbsolutePath());
		}
		
		//remove temporary directory
        FileUtils.deleteDirectory(tmpDir);
	}

	/**
     * Replaces the instances of <code>PATH_TO_MATLAB_TEMPLATE</code> and <code>USER_NAME_FOR_LICENSE_MANAGER_TEMPLATE</code>
     * in <code>startupContent</code> with the specified <code>matlabRoot</code> and <code>adminUser</code> and returns the new
     * content.
     *
     * @param adminUser
     * the user name to substitute into the template
     * @param matlabRoot
     * the installation root, for template substitution
     * @param startupContent
     * the content to be modified
     * @return new startupContent
     * @throws IOException
     */
    private static String replacePathAndUsernameInString(final File matlabRoot, final String adminUser,
            final String startupContent) throws IOException {
        String newStartupContent;
        // Doubles each backslash because the root is used as a replaceAll replacement, where a
        // backslash escapes. "$" in the path is not escaped.
        final String matlabRootItem = matlabRoot.getAbsolutePath().replaceAll("\\\\", "\\\\\\\\");
        // The template markers are used as regex patterns; they hold no regex metacharacters, so
        // they match literally.
        newStartupContent = startupContent.replaceAll(PATH_TO_MATLAB_TEMPLATE, matlabRootItem);
        // The user name is also a regex replacement, so a "$" or backslash in it would be
        // interpreted rather than copied.
        newStartupContent = newStartupContent.replaceAll(USER_NAME_FOR_LICENSE_MANAGER_TEMPLATE, adminUser);
        return newStartupContent;
    }

    
	/**
	 * Same temp-dir, backup and copy pattern as the startup script, but copies the plist unchanged
	 * with no template substitution.
	 */
	private void createStartupParametersPlistFile(final File matlabRoot) throws IOException {
		final File tmpDir = createTmpDir();
		createBackupFileIfExists(TARGET_STARTUP_PARAMETERS_PLIST_FILE, tmpDir);
		// get StartupParameters.plist file from MATLAB etc folder
	    final File fileInLicenseManagerStartupDirectory = getFileInLicenseManagerStartupDirectory(matlabRoot, STARTUP_PARAMETERS_PLIST_NAME);
	    final File tmpPlistFile = new File(tmpDir, STARTUP_PARAMETERS_PLIST_NAME);
	    myIO.copyFile(fileInLicenseManagerStartupDirectory, tmpPlistFile);
	     
	    // give the copied plist a 644 mask
	    fp.setFilePermissions(tmpPlistFile.getAbsolutePath(), 0644);
	    
	    // Copies the plist and any backup of the previous plist into the startup folder.
	    final Iterator<File> iterator = FileUtils.iterateFiles(tmpDir, null, false);
		while (iterator.hasNext()) {
			final File tmpFile = iterator.next();
			final File targetFile = new File(LMGR_STARTUP_FOLDER, tmpFile.getName());
			myIO.cpFileAsRoot(tmpFile.getAbsolutePath(), targetFile.getAbsolutePath());
		}
		//remove temporary directory
        FileUtils.deleteDirectory(tmpDir);
	}

	private static File getFileInLicenseManagerStartupDirectory(File matlabRoot, String fileName) {
		final File etcFolder = new File(matlabRoot, "etc"); // relative to ${matlabroot}
	    final File lmgrFolder = new File (etcFolder, LMGR_STARTUP_NAME); //relative to ${matlabroot}/etc
	    final File fileInLicenseManagerStartupDirectory = new File(lmgrFolder, fileName);
		return fileInLicenseManagerStartupDirectory;
	}
	
	@Override
	public void undo(String arch, File matlabRoot, InstallFlowControlHandler flowHandler) throws IOException,
			InterruptedException {
		// do nothing
	}
	
	/**
	 * Only copies when a target exists; on a first install the temp dir holds just the new file.
	 */
	private void createBackupFileIfExists(final File fileToBackup, final File backupDirectory) throws IOException {
		if (fileToBackup.exists()) {
			final File backupFile = getBackupFile(fileToBackup, backupDirectory);
			myIO.copyFile(fileToBackup, backupFile);
		}
	}
	
	/**
	 * The timestamp has one-second resolution, so two backups of the same file within a second
	 * share a name.
	 */
	private File getBackupFile(final File file, final File backupDirectory) {
		final Date now = new Date();
		final SimpleDateFormat formatter = new SimpleDateFormat(BACKUP_FILE_DATE_PATTERN);
		return new File(backupDirectory, file.getName().concat(BACKUP_FILE_EXTENSION_PREFIX).concat(formatter.format(now)));
	}
	
	/**
	 * The name is MATLABLmgr plus a random suffix. Each call creates a new, empty dir that only
	 * its owner can read or write, so no other user can put files into it.
	 */
	private File createTmpDir () throws IOException {
		final String tmpDirPath = System.getProperty("java.io.tmpdir");
		return Files.createTempDirectory(new File(tmpDirPath).toPath(), LMGR_STARTUP_NAME).toFile();
	}
}
