package com.mathworks.install;

import com.mathworks.instutil.JNIException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Builds an {@link Installer}
 */
public interface InstallerBuilder {
    /**
     * Must succeed before validateFik is called, because FIK validation goes through a native
     * method in one of the libraries loaded here.
     */
    void loadNativeLibrary(String path) throws JNIException;

    /**
     * Asynchronously construct a list of the contents of the specified folder.
     * These directory-based contents will be part of the installer built by this object.
     * @param installationFolders the List of directories containing Installation Files
     */
    void startReadingArchives(File[] installationFolders);

    /**
     *
     * @param fik {@link ValidatedFik}
     * @param config {@link InstallConfiguration}
     * @return an Installer configured to work with the contents of the specified folder
     */
    Installer buildInstaller(
        ValidatedFik fik,
        InstallConfiguration config
                              );

    /**
     * Used to validate a fik prior to passing it to buildInstaller.
     * @param fik the original FIK provided by the user
     * @return a ValidatedFik suitable for passing to buildInstaller
     * @throws InvalidFikException if the FIK is simply unacceptable
     * @throws WrongReleaseFikException if the FIK is for a different release than
     * the one being installed
     */
    ValidatedFik validateFik(String fik) throws InvalidFikException, WrongReleaseFikException;

    /**
     * The second phase of the installation process - must be called after
     * {@link #startReadingArchives(File[])}.
     * Blocks until any work started by startReadingArchives() has been completed.
     * @throws CorruptedArchivesException if any archives were corrupted
     */
    void finishReadingArchives() throws CorruptedArchivesException;

    /**
     * Query as to whether or not the initial reading of the installation folders has finished.
     * @return true if it has.
     */
    boolean isFinishedReadingArchives();

    /**
     * Returns an {@link Installer} object that can be used to uninstall products from the specified folder.
     * @param installationFolder location of the installation folder containing the products to uninstall
     * @return {@link Installer}
     * @throws InvalidInstallationFolderException if the installation configuration can't be loaded from the given folder, or if no products are available to uninstall.
     */
    Installer buildInstallerForUninstaller(File installationFolder) throws InvalidInstallationFolderException;

    /**
     * Loads the file list data.
     * @param installationFolder the installation folder whose file lists are loaded
     * @throws IOException if there was a problem reading the files
     * @throws ExecutionException if the parsing of the files failed
     * @throws XMLParseException if a file was badly formed
     * @throws InterruptedException if the operation was interrupted
     */
    void loadFileListData(File installationFolder) throws IOException, ExecutionException, XMLParseException, InterruptedException;

    /**
     * Search the finished start request and return the latest product with the given number.
     * This method can only be called after finish has been called
     * @param productNumber the product number to find
     * @return the matching Product
     */
    Product getLatestProduct(int productNumber) throws NoSuchProductException;

    /**
     *
     * @param installationFolder folders containing the installation archives to read
     * @param installer Installer
     * @param products Products to install
     */
    void addArchives(File[] installationFolder, Installer installer, Product[] products) throws InvalidProductException;

    /**
     * @param installationFolder folders containing the installation archives to read
     * @param installer Installer
     * @param fik Validated Fik
     */
    void addArchives(File[] installationFolder, Installer installer, ValidatedFik fik);
}
