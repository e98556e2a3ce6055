/*
 * Installs a license file into the install folder during execute. It hands the license text from
 * the InstallOption context to LicenseUtility, together with a writer callback that supplies the
 * destination folder, machine details, file permissions and I/O, and routes errors and messages to
 * the InstallFlowControlHandler. The option's type decides whether the license is treated as
 * network client, network server or both. undo performs no action.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.install.InstallOptionType;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseFileWriter;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.licensefiles.LicenseLocationFactoryImpl;
import com.mathworks.instutil.licensefiles.LicenseUtility;

import java.io.File;
import java.io.IOException;

final class InstallLicenseFileCommand implements Command {
    private final InstallOption installOption;
    private final FilePermissions filePermissions;
    private final Machine machine;
    private final IO io;

    /**
     * One factory per command instance, shared by every writer the command creates.
     */
    private final LicenseLocationFactory licenseLocationFactory = new LicenseLocationFactoryImpl();

    InstallLicenseFileCommand(InstallOption installOption, FilePermissions filePermissions, Machine machine, IO io) {
        this.installOption = installOption;
        this.filePermissions = filePermissions;
        this.machine = machine;
        this.io = io;
    }

    public void execute(String arch, File matlabDir, InstallFlowControlHandler flowControl) throws IOException, InterruptedException {
        installLicense(matlabDir,flowControl);
    }

    public void undo(String arch, File matlabDir, InstallFlowControlHandler flowControl) throws IOException, InterruptedException {

    }

    private void installLicense(File matlabDir, InstallFlowControlHandler flowControl) {
        final String license = installOption.getContext();
        // A null context means no license was supplied, so nothing is written and no error is
        // raised.
        if (license != null) {
            final LicenseUtility thisUtility = new LicenseUtility(new MyLicenseFileWriter(matlabDir, flowControl), license);
            thisUtility.installLicense(new LicenseFileParserImpl());
        }
    }

    /**
     * Inner class that reads the enclosing command's machine, filePermissions, io, installOption
     * and licenseLocationFactory, so its answers always reflect what the command was built with.
     */
    private class MyLicenseFileWriter implements LicenseFileWriter {
        private final File destFolder;
        private final InstallFlowControlHandler installFlowControlHandler;

        MyLicenseFileWriter(File destFolder, InstallFlowControlHandler installFlowControlHandler) {
            this.destFolder = destFolder;
            this.installFlowControlHandler = installFlowControlHandler;
        }

        public String getRootDir() {
            return destFolder.getAbsolutePath();
        }

        /**
         * The fatal flag is ignored; every exception is passed to the flow control handler the
         * same way.
         */
        public void exception(Throwable t, boolean fatal) {
            installFlowControlHandler.exception(t);
        }

        public Machine getMachineInfo() {
            return machine;
        }

        public String getUName() {
            return machine.getUName();
        }

        public String getHostName() {
            return machine.getHostName();
        }

        /**
         * The setters here are no-ops, so the getters keep returning the values given to the
         * command's constructor.
         */
        public void setMachineInfo(Machine machine) {

        }

        public FilePermissions getFilePermissionsUtility() {
            return filePermissions;
        }

        public void setFilePermissionsUtility(FilePermissionsUtil filePermissionsUtil) {

        }

        public boolean isNetworkBased() {
            return true;  // default to true
        }

        public boolean isNetworkClient(LicenseFileParser licenseFileParser) {
            // The parser argument is not consulted; only the option type decides, and
            // SERVER_AND_CLIENT_LICENSE_FILE makes both this and isNetworkServer true.
            return InstallOptionType.CLIENT_LICENSE_FILE.equals(installOption.getType()) || isServerAndClient();
        }

        public boolean isNetworkServer(LicenseFileParser licenseFileParser) {
            return InstallOptionType.SERVER_LICENSE_FILE.equals(installOption.getType()) || isServerAndClient();
        }

        private boolean isServerAndClient() {
            return InstallOptionType.SERVER_AND_CLIENT_LICENSE_FILE.equals(installOption.getType());
        }

        public void sendMessage(String title, String message) {
            // Messages from license installation are shown through the handler's alert.
            installFlowControlHandler.alert(title, message);
        }

        public LicenseLocationFactory getLicenseLocationFactory() {
            return licenseLocationFactory;
        }

        public String getEthernetAddress() {
            return machine.getEthernetAddress();
        }

        public String getIpAddress() {
            return machine.getIpAddress();
        }

        @Override
        public IO getIO() {
            return io;
        }
    }
}
