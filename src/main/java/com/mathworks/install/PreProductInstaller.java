/*
 * Runs the pre-install commands before products are installed and undoes the pre-uninstall
 * commands during removal. Each command run reports a fixed 1048576 progress units to every
 * observer, and the unit queries count commands with the same weight so the totals match the
 * progress reported. The command lists come from the shared CommandContainer, chosen by products
 * for install and by options and products for removal. These commands add nothing to the disk
 * space required.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

class PreProductInstaller implements ProductInstaller {
	private final CommandContainer commandContainer;

	PreProductInstaller(final CommandContainer preCommandContainer) {
		this.commandContainer= preCommandContainer;
	}

	public void installProducts(final String arch,
							   final File installDir,
							   final InstallableProduct[] products,
							   final InstallOption[] installOptions,
							   final InstallFlowControlHandler flowControlHandler,
							   final ComponentContainer componentContainer, 
							   final InstallStatusObserver... statusObservers) throws IOException, 
								   InterruptedException {
		// Observers hear preInstall once, before any command runs, even when the command list is
		// empty.
		for (InstallStatusObserver observer : statusObservers) {
			observer.preInstall();
		}
		for (final Command command : commandContainer.getPreInstallCommands(products)) {
			// Checked before each command, so a stop or pause request takes effect between
			// commands rather than in the middle of one.
			flowControlHandler.checkTaskState();
			command.execute(arch, installDir, flowControlHandler);
			update(statusObservers);
		}
	}

	private static void update(final InstallStatusObserver... installStatusObservers) {
		for (InstallStatusObserver observer : installStatusObservers) {
			observer.updateUnits(1048576L);
		}
	}

	public long getInstallUnits(final String arch,
								final File installDir,
								final InstallableProduct[] allProducts,
								final InstallableProduct[] productsToOverwrite,
								final InstallOption[] installOptions,
								final ProductContainer installedProductContainer, 
								final ComponentContainer componentContainer) {
		// One command counts as 1048576 units, matching the update call made after each command in
		// installProducts. Example: three commands give 3145728.
		return commandContainer.getPreInstallCommands(allProducts).length * 1048576L;
	}

	public void uninstallProducts(final String arch,
								  final File installDir,
								  final InstallableProduct[] wantedProducts,
								  final InstallOption[] installOptions,
								  final InstallFlowControlHandler flowControlHandler,
								  final ProductContainer productContainer, 
								  final ComponentContainer componentContainer, 
								  final InstallStatusObserver... statusObservers) throws IOException, InterruptedException {
		for (final Command command : commandContainer.getPreUninstallCommands(installOptions, wantedProducts)) {
			flowControlHandler.checkTaskState();
			// Removal runs undo on each pre-uninstall command instead of execute, reporting the
			// same units per command.
			command.undo(arch, installDir, flowControlHandler);
			update(statusObservers);
		}
	}

	public long getUninstallUnits(final String arch,
								  final File installDir,
								  final InstallableProduct[] wantedProducts,
								  final InstallOption[] installOptions,
								  final ProductContainer productContainer, 
								  final ComponentContainer componentContainer) {
		return commandContainer.getPreUninstallCommands(installOptions, wantedProducts).length * 1048576L;
	}

	public long getBytesRequired(String arch, File installDir, InstallableProduct[] wantedProducts, InstallableProduct[] productsToOverwrite, ProductContainer installedProductContainer, ComponentContainer componentContainer) {
		return 0;
	}
}
