package com.mathworks.install;

/**
 * Specific checks required to proceed with installation.
 */
public interface InstallerRequirements {
	/**
	 * Each method answers one check made before installing.
	 */
	boolean userIsAdmin();
	
	boolean anyMatlabRunning();
	
	boolean isRunningInEmulationMode();
}
