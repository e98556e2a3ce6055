/*
 * Adds a directory under the install root to the machine-wide Path value in the registry, and
 * removes it again on undo. execute builds the entry from matlabRootDir and relativePathToInsert
 * and reads this install's app version from bin/<arch>/appName. If the entry is not already there,
 * it goes ahead of the first Path entry that lies under the install root of a same-or-older copy
 * of the app, or at the end when there is none, and the write is skipped when the result is longer
 * than the platform limit. undo removes every case-insensitive occurrence of the entry, and both
 * methods then call a native method that broadcasts the environment change. Each helper re-reads
 * Path from the registry rather than sharing a snapshot.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.Arch;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class InsertPathIntoSystemPathCommand implements Command {
    /**
     * Registry subkey under HKEY_LOCAL_MACHINE that holds the system environment; PATH_KEY names
     * the value read and written there.
     */
    private static final String PATH_SUBKEY = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
    private static final String PATH_KEY = "Path";
    /**
     * Taken from the JVM's path.separator property, which is ";" on Windows; every split and join
     * of Path uses it.
     */
    private static final String PATH_SEPARATOR = System.getProperty("path.separator");


    private final String appName;
    private final Registry registry;
    private final String relativePathToInsert;
    private final AppLogger logger;
    private ProductVersionFinder productVersionFinder;
    private final Platform platform;

    public InsertPathIntoSystemPathCommand(String relativePathToInsert, String appName, Registry registry, AppLogger logger, Platform platform) {
        this(relativePathToInsert, appName, registry, logger, new ProductVersionFinderImpl(), platform);
    }

    public InsertPathIntoSystemPathCommand(String relativePathToInsert, String appName, Registry registry, AppLogger logger, ProductVersionFinder productVersionFinder, final Platform platform) {
        this.relativePathToInsert = relativePathToInsert;
        this.appName = appName;
        this.registry = registry;
        this.logger = logger;
        // An empty appName swaps in a finder that always returns "", so no Path entry gets a
        // version, nothing counts as older, and the new entry is simply appended at the end.
        this.productVersionFinder = this.appName.isEmpty() ? new NoOpProductVersionFinder() : productVersionFinder;
        this.platform = platform;
    }

    public void execute(String arch, File matlabRootDir, InstallFlowControlHandler flowControl) throws IOException, InterruptedException {
        // The entry and this install's version are computed first, then Path is rewritten, and
        // only then is the change broadcast.
        addEntryToPathBeforeOlderAndEqualAppVersions(getPathEntryToInsertOrRemove(matlabRootDir), getAppVersion(arch, matlabRootDir));
        // notify other processes that the environment has changed
        SendMessageAboutEnvironment();
    }

    private String getAppVersion(String arch, File matlabRootDir) {
        final String fullyQualifiedAppExe = getAppExePath(arch, matlabRootDir);
        return productVersionFinder.getVerResource(fullyQualifiedAppExe);
    }

    private String getPathEntryToInsertOrRemove(File matlabRootDir) {
        // For root "C:\m" and relative path "bin" this yields "C:\m\bin".
        return new File(matlabRootDir.getAbsolutePath(), relativePathToInsert).getAbsolutePath();
    }

    private String getAppExePath(String arch, File matlabRootDir) {
        // Resolves to root/bin/<arch>/appName, the executable whose version resource identifies
        // this install.
        return new File(getBinArchFolder(arch, matlabRootDir), appName).getAbsolutePath();
    }

    private static File getBinArchFolder(String arch, File matlabRootDir) {
        return new File(getBinFolder(matlabRootDir), arch);
    }

    private static File getBinFolder(File matlabRootFolder) {
        return new File(matlabRootFolder, "bin");
    }

    public void undo(String arch, File matlabRootDir, InstallFlowControlHandler flowControl) throws IOException, InterruptedException {
        // The Path value before removal; if this read yields null, nothing is written and only a
        // message is logged.
        final String pathStartsWithThisFolder = getPathFromRegistry();

        String pathToAppBinFolderInput = getPathEntryToInsertOrRemove(matlabRootDir);
        if (pathStartsWithThisFolder != null) {
            removeEntryFromPathAndUpdateRegistry(pathToAppBinFolderInput);
            // notify other processes that the environment has changed
            SendMessageAboutEnvironment();

            String pathAfterUndo = getPathFromRegistry();
            // Logs before and after only when the stored value actually changed, compared ignoring
            // case.
            if (!pathAfterUndo.equalsIgnoreCase(pathStartsWithThisFolder)) {
                logger.logMsg("Original path was: " + pathStartsWithThisFolder);
                logger.logMsg("New path is:  " + pathAfterUndo);
            }
        }
        else {
            logger.logMsg("Tried to remove the bin folder from the system path, but it did not exist.\\n");
        }
    }

    private static native void SendMessageAboutEnvironment();

    private String getPathFromRegistry() {
        return registry.getRegKeyValue("HKEY_LOCAL_MACHINE", PATH_SUBKEY, PATH_KEY);
    }

    /**
     * Package-private entry point used by undo; a null result from rmDirFromPathStr is passed
     * straight to the registry.
     */
    void removeEntryFromPathAndUpdateRegistry(String pathEntryToRemove) {
        updateRegistry(rmDirFromPathStr(pathEntryToRemove));
    }

    private void updateRegistry(String newPathValue) {
        registry.setRegKeyValue("HKEY_LOCAL_MACHINE", PATH_SUBKEY, PATH_KEY, newPathValue);
    }

    void addEntryToPathBeforeOlderAndEqualAppVersions(String pathEntry, String thisAppVersion) {
        logger.logMsg("Modify the system path if necessary.");

        // An entry that is equal after normalization and ignoring case, e.g. "C:\m\bin\" against
        // "c:\M\bin", means no write at all.
        if (!entryAlreadyInPath(pathEntry)) {
            String entriesWithOlderApps[] = findEntriesInPathWithOlderOrEqualAppVersions(thisAppVersion);
            String newPath = addEntryToPathBefore(pathEntry, entriesWithOlderApps);
            logger.logMsg("New Path : " + newPath);

            updateRegistryIfPathIsNotTooLong(newPath);
        }
    }

    private void updateRegistryIfPathIsNotTooLong(final String newPathValue) {
        // An over-long value is logged and dropped rather than truncated, so the stored Path stays
        // as it was.
        final int maxPathLength = platform.getMaxPathLength();
        if ((newPathValue != null) && (newPathValue.length() > maxPathLength)) {
            logger.logMsg("Can not set system path because path is too long.");
        } else {
            updateRegistry(newPathValue);
        }
    }

    /**
     * Makes the value end with the separator so every entry, including the last, can be matched as
     * entry plus separator; "A;B" becomes "A;B;".
     */
    private String getValueWithSemicolon() {
        String currentPathData = getPathFromRegistry();
        if (currentPathData == null) {
            return null;
        }

        String valueWithSemicolon = currentPathData;
        if (!valueWithSemicolon.endsWith(PATH_SEPARATOR)) {
            valueWithSemicolon = valueWithSemicolon+PATH_SEPARATOR;
        }
        return valueWithSemicolon;
    }

    private String rmDirFromPathStr(String pathEntryToRemove) {
        String valueWithSemicolon = getValueWithSemicolon();
        if (valueWithSemicolon == null) {
            return null;
        }

        // The separator added by getValueWithSemicolon is removed again unless the stored value
        // already ended with one, so the original trailing form is kept.
        String newPathVal = trimTrailingSemiColonIfNecessary(removeEntryFromPath(pathEntryToRemove, valueWithSemicolon));

        // An empty result becomes null, and that null is what gets written to the registry.
        if (newPathVal.equalsIgnoreCase("")) {
            newPathVal = null;
        }
        return newPathVal;
    }

    private static String removeEntryFromPath(String pathEntryToRemove, String valueWithSemicolon) {
        String thisVal = valueWithSemicolon;

        // Matching entry plus separator keeps a longer entry intact: removing "C:\m" from
        // "C:\m2;C:\m;" only matches "C:\m;", giving "C:\m2;".
        String pathEntryWithSemicolon = pathEntryToRemove + PATH_SEPARATOR;

        // Matching uses default-locale lowercase copies, and positions found in the lowercase copy
        // are applied to the original text.
        Locale locale = Locale.getDefault();
        String thisValLowerCase = thisVal.toLowerCase(locale);
        String pathEntryLowerCase = pathEntryWithSemicolon.toLowerCase(locale);

        // Each pass removes one occurrence and lowercases again, so the loop ends once no
        // occurrence is left.
        while (thisValLowerCase.contains(pathEntryLowerCase)) {
            thisVal = removeOneInstanceOfElement(thisVal, thisValLowerCase, pathEntryLowerCase);
            thisValLowerCase = thisVal.toLowerCase(locale);
        }
        return thisVal;
    }


    private String trimTrailingSemiColonIfNecessary(String newPathVal) {
        String newPathCopy = newPathVal;
        // Reads the registry again to see whether the stored value ended with a separator.
        if (!startedWithTrailingSemiColon()) {
            newPathCopy = trimTrailingSemiColon(newPathCopy);
        }
        return newPathCopy;
    }

    private boolean startedWithTrailingSemiColon() {
        return getPathFromRegistry().endsWith(PATH_SEPARATOR);
    }

    private static String trimTrailingSemiColon(String newPathVal) {
        if (newPathVal.endsWith(PATH_SEPARATOR)) {
            newPathVal = newPathVal.substring(0,newPathVal.length()-1);
        }
        return newPathVal;
    }

    private static String removeOneInstanceOfElement(String thisVal, String thisValLowerCase, String pathEntryLowerCase) {
        String toReturn = thisVal;
        // A match at the very end removes the last occurrence, otherwise the first one is spliced
        // out; "A;B;A;" without "A;" becomes "A;B;" and then "B;".
        if (thisValLowerCase.endsWith(pathEntryLowerCase)) {
            toReturn = removeElementFromEndOfPath(toReturn, thisValLowerCase, pathEntryLowerCase);
        } else {
            int idxToRemove = thisValLowerCase.indexOf(pathEntryLowerCase);
            if (idxToRemove > -1) {
                String beginning = toReturn.substring(0,idxToRemove);
                String ending = toReturn.substring(idxToRemove+pathEntryLowerCase.length());
                toReturn = beginning + ending;
            }
        }
        return toReturn;
    }


    private static String removeElementFromEndOfPath(String originalPath, String originalPathLowerCase, String elementLowerCase) {
        String newPathVal;
        final int thisIdx = originalPathLowerCase.lastIndexOf(elementLowerCase);
        // Keeps everything before the last match; because the match ends the string, nothing after
        // it is lost.
        newPathVal = originalPath.substring(0,thisIdx);
        return newPathVal;
    }

    private String[] findEntriesInPathWithOlderOrEqualAppVersions(String appVersion) {
        final List<String> toReturn = new ArrayList<String>();

        for (String entry : getPathEntries()) {
            final String version = getVersion(entry);

            // Entries with no detected version, such as folders not ending in bin or lacking the
            // executable, are skipped.
            if (!"".equalsIgnoreCase(version)) {
                logger.logMsg("Found " + appName + " " + version + " in " + entry);
                if (versionOfEntryOnPathIsOlderOrEqualTo(version, appVersion)) {
                    toReturn.add(entry);
                }
            }
        }
        return getPathEntriesWithSameInstallationRoot(toReturn);
    }

    private static boolean versionOfEntryOnPathIsOlderOrEqualTo(final String versionInPath, final String appVersion) {
        // Accepts the path copy whenever comparing this install's version against it does not
        // return -1, so a result of 0 or above means older or equal.
        return VersionUtils.compareVersionNumbers(appVersion,versionInPath) > -1;
    }

    /**
     * Widens each matched bin entry to every Path entry under the same parent folder, so other
     * folders of that older install also count as insertion points; with "C:\m\bin" matched, both
     * "C:\m\runtime" and "C:\m\bin" are returned, possibly more than once.
     */
    private String[] getPathEntriesWithSameInstallationRoot(List<String> entryBinPathsList) {
        final List<String> toReturn = new ArrayList<String>();

        for (String entryPathGoingToBeAdded : entryBinPathsList) {
            for (String existingPathEntry : getPathEntries()) {
                final String parentDirOfEntryBeingAdded = getParentPath(entryPathGoingToBeAdded);
                // The entry must lie inside the root, so "C:\m" does not match "C:\m2\...". Case is
                // ignored, as in the other comparisons here.
                if ((existingPathEntry + File.separator).toLowerCase().startsWith((parentDirOfEntryBeingAdded + File.separator).toLowerCase())) {
                    toReturn.add(existingPathEntry);
                }
            }
        }
        return toReturn.toArray(new String[toReturn.size()]);
    }

    private static String getParentPath(final String entryStartingWithBinPath) {
        // Drops any trailing separator before taking the parent, so "C:\m\bin\" and "C:\m\bin"
        // both give "C:\m".
        final String pathWithoutTrailingSeparator = FilenameUtils.normalizeNoEndSeparator(entryStartingWithBinPath);
        if (pathWithoutTrailingSeparator.lastIndexOf(File.separator) >= 0) {
            return pathWithoutTrailingSeparator.substring(0,pathWithoutTrailingSeparator.lastIndexOf(File.separator));
        }
        return pathWithoutTrailingSeparator;
    }

    /**
     * Rebuilds Path from the current entries in order and inserts the new entry once, right before
     * the first entry that equals any target ignoring case, or last if none does; with Path
     * "X;C:\m\bin;Y", target "C:\m\bin" and entry "N" the result is "X;N;C:\m\bin;Y".
     */
    private String addEntryToPathBefore(String originalNewEntry, String[] entriesToInsertBefore) {
        final StringBuilder toReturn = new StringBuilder();
        boolean pathHasBeenAdded = false;
        for (String existingPathEntry : getPathEntries()) {
            if (!pathHasBeenAdded) {
                for (String entryToInsertBefore : entriesToInsertBefore) {
                    if (existingPathEntry.equalsIgnoreCase(entryToInsertBefore)) {
                        appendElement(toReturn, originalNewEntry);
                        pathHasBeenAdded = true;
                        break;
                    }
                }

            }
            appendElement(toReturn, existingPathEntry);
        }

        if (!pathHasBeenAdded) {
            appendElement(toReturn, originalNewEntry);
        }
        return toReturn.toString();
    }

    private static void appendElement(StringBuilder elementBuilderStr, String elementToAdd) {
        appendPathSeparatorIfNecessary(elementBuilderStr);
        elementBuilderStr.append(elementToAdd);
    }

    /**
     * Adds a separator unless the builder already ends with one; on an empty builder both sides
     * are -1, so none goes before the first element, and empty entries from "A;;B" collapse to
     * "A;B".
     */
    private static void appendPathSeparatorIfNecessary(StringBuilder elementBuilderStr) {
        final int idxLastPathSeparator = elementBuilderStr.lastIndexOf(PATH_SEPARATOR);
        if (idxLastPathSeparator < elementBuilderStr.length()-1) {
            elementBuilderStr.append(PATH_SEPARATOR);
        }
    }

    private boolean entryAlreadyInPath(String pathEntryGoingToBeAdded) {
        for (String existingPathEntry : getPathEntries()) {
            if (FilenameUtils.normalizeNoEndSeparator(pathEntryGoingToBeAdded).equalsIgnoreCase(FilenameUtils.normalizeNoEndSeparator(existingPathEntry))) {
                return true;
            }
        }
        return false;
    }

    private String[] getPathEntries() {
        // String.split drops trailing empty strings, so a trailing separator produces no empty
        // last entry.
        return getPathFromRegistry().split(PATH_SEPARATOR);
    }


    private String getVersion(String matlabbinDirCandidateString) {
        final String matlabbinDirCandidate = appendFileSeparatorIfNecessary(matlabbinDirCandidateString);

        String version = "";
        // Only entries ending in bin are probed, first under the WIN32 arch folder and then under
        // WIN64 if that gave no version.
        if (isBinFolder(matlabbinDirCandidate)) {
            version = getVersionOnPath(matlabbinDirCandidate, Arch.WIN32.getString());
            if (version.isEmpty()) version = getVersionOnPath(matlabbinDirCandidate, Arch.WIN64.getString());
        }
        return version;
    }

    private static boolean isBinFolder(String matlabbinDirCandidate) {
        return matlabbinDirCandidate.endsWith("bin" + File.separator);
    }

    private String getVersionOnPath(String matlabbinDirCandidate, String arch) {
        // Builds candidate + arch + separator + appName, with the candidate already ending in a
        // separator.
        String fullyQualifiedAppExe = matlabbinDirCandidate + arch + File.separator + appName;
        return productVersionFinder.getVerResource(fullyQualifiedAppExe);
    }

    private static String appendFileSeparatorIfNecessary(String matlabbinDirCandidateString) {
        String toReturn = matlabbinDirCandidateString;
        if (!matlabbinDirCandidateString.endsWith(File.separator)) {
            toReturn += File.separator;
        }

        return toReturn;
    }

    private static class ProductVersionFinderImpl implements ProductVersionFinder {
        @Override
        public String getVerResource(String fullyQualifiedAppExe) {
            final StringBuffer appVersionStrBuff = new StringBuffer("");
            final boolean appVersionSuccessfullyRetrieved = GetProductVersion(fullyQualifiedAppExe, appVersionStrBuff);
            String appVersion = appVersionStrBuff.toString();
            // Keeps only digits and dots, so "1.2.3 beta" becomes "1.2.3".
            appVersion = appVersion.replaceAll("[^\\d.]","");
            // A successful read with no digits gives "0", so the file still counts as a versioned
            // copy; a failed read that left no digits returns "", which callers treat as no copy
            // found.
            if (appVersionSuccessfullyRetrieved && "".equalsIgnoreCase(appVersion)) appVersion="0";
            return appVersion;
        }
    }

    private class NoOpProductVersionFinder implements ProductVersionFinder {
        @Override
        public String getVerResource(String fullyQualifiedAppExe){
            return "";
        }
    }

    /**
     * Native call that fills the buffer with the executable's product version text and reports
     * whether it succeeded.
     */
    static native boolean GetProductVersion(String fullyQualifiedAppExe, StringBuffer appVersionPtr);

}
