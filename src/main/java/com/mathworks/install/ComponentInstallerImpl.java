/*
 * Installs components by grouping them per source provider, opening each provider, extracting
 * every component of the group through it, and then confirming observers. An internal observer
 * records, for each component, the files and parent folders written. After all groups finish, that
 * record is saved to InstalledProductData. Uninstall reads the saved list back per component,
 * deletes each non-shared file, and then drops the component's record. An IOException during
 * extraction can be retried through the flow-control handler, which resets observers and installs
 * the whole group again from the same provider.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mathworks.install.input.ComponentSourceProvider;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.install.status.InstallStatusObserverAdapter;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.ParentFolderOperation;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ComponentInstallerImpl implements ComponentInstaller {
    private final ComponentSourceContainer componentSourceContainer;
    private final InstalledProductData fileList;
    private final IO ioUtil;
    private final AppLogger logger;
    /**
     * Progress units reported to each observer for every file deleted during uninstall.
     */
    private final long statusFactor;

    @Inject
    ComponentInstallerImpl(
            @Named("uninstallStatusFactor") final Long argUninstallStatusFactor,
            final ComponentSourceContainer argComponentSourceContainer,
            final InstalledProductData productData,
            final IO ioUtil,
            final AppLogger logger) {
        statusFactor = argUninstallStatusFactor;
        componentSourceContainer = argComponentSourceContainer;
        fileList = productData;
        this.ioUtil = ioUtil;
        this.logger = logger;
    }

    public void installComponents(final File destinationFolder,
                                  final InstallableComponent[] components, final InstallFlowControlHandler flowControlHandler,
                                  final InstallStatusObserver... statusObservers) throws IOException, InterruptedException {
        // Each component appears under at most one provider, the first registered one that can
        // source it; components no provider can source are absent from the map and are not
        // installed by this loop.
        final Map<ComponentSourceProvider, InstallableComponent[]> componentsBySourceProvider = componentSourceContainer.getComponentsBySource(components);
        // One recorder is shared across all provider groups, so writeToFileList sees every
        // component; ioUtil also serves as its FolderUtils.
        final MyInstallStatusObserver statusObserver = new MyInstallStatusObserver(destinationFolder, ioUtil);

        for (final ComponentSourceProvider source : componentsBySourceProvider.keySet()) {
            final InstallableComponent[] sourceComponents = componentsBySourceProvider.get(source);
            // The caller's observers come first and the recorder last, so the recorder is notified
            // after them for each event.
            final Collection<InstallStatusObserver> observerList = new ArrayList<>();
            observerList.addAll(Arrays.asList(statusObservers));
            observerList.add(statusObserver);
            final InstallStatusObserver[] targetObservers = observerList.toArray(
                    new InstallStatusObserver[observerList.size()]);
            installComponents(source, sourceComponents, destinationFolder, flowControlHandler, targetObservers);
        }
        // Reached only when every group finished without an exception; a failure in any group
        // skips writing the file list.
        statusObserver.writeToFileList(components, fileList);
    }

    public void uninstallComponents(final File destinationFolder,
                                    final InstallableComponent[] componentsToUninstall,
                                    final InstallFlowControlHandler flowControlHandler,
                                    final InstallStatusObserver... observers
    ) throws InterruptedException, IOException {
        for (final InstallableComponent component : componentsToUninstall) {
            // getName drops the file extension; the same name is sent to observers and keys both
            // the file list lookup and the removal.
            final String fileName = component.getComponentData().getName();
            for(final InstallStatusObserver observer :observers){
                observer.removeComponent(fileName);
            }

            for (String next : fileList.getNonSharedFiles(fileName, destinationFolder.getAbsolutePath())) {
                // Checked before each deletion; if it throws, files already deleted stay deleted
                // and removeComponent is not reached for this component.
                flowControlHandler.checkTaskState();
                final File currentFile = new File(next);
                ioUtil.deleteFile(currentFile);
                for(final InstallStatusObserver observer : observers){
                    observer.removeFile(currentFile);
                    // Progress grows by statusFactor per deleted file, e.g. 40 files with a factor
                    // of 5 add 200 units.
                    observer.updateUnits(statusFactor);
                }
            }
            // Runs after all of the component's files are deleted, so the record is dropped only
            // after a complete pass.
            fileList.removeComponent(fileName, destinationFolder.getAbsolutePath());
        }
    }

    /**
     * Opens the provider, installs the group's components in order through it, and closes it in
     * finally on every path.
     */
    private void installComponents(final ComponentSourceProvider sourceProvider,
                                   final InstallableComponent[] components,
                                   final File destinationFolder,
                                   final InstallFlowControlHandler flowControlHandler,
                                   final InstallStatusObserver... observers) throws InterruptedException, IOException {
        try {
            sourceProvider.open();

            for (final InstallableComponent component : components) {
                component.install(sourceProvider, destinationFolder, flowControlHandler, observers);
            }
        } catch (IOException e) {
            // Only IOException is offered for retry; the message carries the provider's file path,
            // the error text and the log path. InterruptedException and unchecked exceptions
            // propagate after close.
            final boolean retry = flowControlHandler.shouldRetry(
                    InstallResourceKeys.EXTRACT_TITLE.getString(),
                    InstallResourceKeys.INSTALL_RETRY_MESSAGE.getString(
                            sourceProvider.getFile().getAbsolutePath(),
                            e.getMessage(),
                            logger.getPath()),
                    e);
            if (retry) {
                // Observers are reset before the group is installed again from its first
                // component, including components that had already succeeded; each further failure
                // can prompt another retry.
                for (final InstallStatusObserver observer : observers) {
                    observer.reset();
                }
                installComponents(sourceProvider, components, destinationFolder, flowControlHandler, observers);
            } else {
                throw e;
            }
        } finally {
            sourceProvider.close();
        }
        // Reached only when no exception escaped, which includes completion after a retry.
        for (final InstallStatusObserver observer : observers) {
            observer.confirm();
        }
    }

    /**
     * Records, per component file name, the destination-relative paths of files and parent folders
     * written during extraction.
     */
    private static class MyInstallStatusObserver extends InstallStatusObserverAdapter {
        private final Map<String, Set<String>> fileListByComponentMap = new HashMap<>();
        /**
         * Set by addComponent, so addComponent must be called before addFile or this is null.
         */
        private Set<String> currentComponentFiles;
        private final File destinationFolder;
        private final FolderUtils folderUtils;

        MyInstallStatusObserver(final File destinationFolder, final FolderUtils folderUtils) {
            this.destinationFolder = destinationFolder;
            this.folderUtils = folderUtils;
        }

        @Override
        public void addComponent(String componentName) {
            // A repeated component name replaces its earlier set, dropping the files recorded for
            // it before.
            currentComponentFiles = new LinkedHashSet<>();
            fileListByComponentMap.put(componentName, currentComponentFiles);
        }

        @Override
        public void addFile(File file) {
            // This method is meant to be called right after a file is written to disk and not before. It relies on the guarantee of that file
            // being there being recursively walked over in order to trap newly created folders (files nested in previously non-existent
            // folders). This is to ensure that when the product is uninstalled, these folders can also be removed.
            final List<String> folderList = new ArrayList<>();
            folderUtils.recursivelyOperateOnFileAndParents(file, destinationFolder,
                    new ParentFolderOperation() {
                        public void execute(final File f) {
                            // Each folder the utility passes to the callback is stored relative to
                            // the destination.
                            folderList.add(trimOffMatlabRootToConserveMemory(f));
                        }
                    }
            );

            // Start from the last added and work backwards -> deepest nesting first.
            for (int i = folderList.size() - 1; i >= 0; i--) {
                // The LinkedHashSet keeps only the first position of a folder shared by several
                // files.
                currentComponentFiles.add(folderList.get(i));
            }

            final String filename = trimOffMatlabRootToConserveMemory(file);
            // The file itself is added after its folders.
            currentComponentFiles.add(filename);
        }

        /**
         * Returns the path relative to the destination when it lies inside it, e.g. destination
         * /opt/app and file /opt/app/bin/x give bin/x; otherwise the absolute path is kept. The
         * appended separator keeps /opt/app2/x from matching.
         */
        private String trimOffMatlabRootToConserveMemory(File file) {
            String filePath = file.getAbsolutePath();
            String matlabRootStr = destinationFolder.getAbsolutePath() + File.separator;

            if (filePath.startsWith(matlabRootStr)) {
                filePath = filePath.substring(matlabRootStr.length(), filePath.length());
            }

            return filePath;
        }

        /**
         * Maps each component's file name to its name-and-version string, which matches the names
         * addComponent received from install. A recorded name absent from components gets null as
         * its name and version.
         */
        public void writeToFileList(InstallableComponent[] components, InstalledProductData data) throws IOException {
            final Map<String, String> nameAndVersionByFilenameMap = new HashMap<>();
            for (final InstallableComponent component : components) {
                nameAndVersionByFilenameMap.put(component.getComponentData().getFileName(), component.getComponentData().getComponentNameAndVersion());
            }
            for (final String fileName : fileListByComponentMap.keySet()) {
                final String folder = destinationFolder.getAbsolutePath();
                final String nameAndVersion = nameAndVersionByFilenameMap.get(fileName);
                data.installComponentFileData(nameAndVersion, folder);
                // The file list is stored reversed, so the entries recorded last come first.
                data.installFileListData(reverseOrder(fileListByComponentMap.get(fileName)), nameAndVersion, folder);
            }
        }

        /**
         * Returns a new LinkedHashSet with the input order reversed, leaving the input unchanged,
         * e.g. [a, b, c] gives [c, b, a].
         */
        private static Set<String> reverseOrder(final Set<String> inputFileList) {
            final List<String> unsortedList = new ArrayList<>();
            for (final String file : inputFileList) {
                unsortedList.add(file);
            }
            final Set<String> reversedSet = new LinkedHashSet<>();
            Collections.reverse(unsortedList);
            for (final String inverseFile : unsortedList) {
                reversedSet.add(inverseFile);
            }
            return reversedSet;
        }
    }
}
