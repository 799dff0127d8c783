package com.teamscale.commons;

import java.io.File;
import java.util.Optional;

/**
 * Utility methods for the installation, whose root is the working directory the program is started
 * in.
 */
public class TeamscaleInstallationUtils {

	/** Name of the installation's folder that holds the configuration files. */
	private static final String CONFIG_FOLDER = "config";

	/**
	 * Returns the file with the given name in the installation's config folder, or an empty
	 * optional if there is no such file.
	 */
	public static Optional<File> locateConfigFile(String name) {
		// The relative path resolves against the working directory, so the result depends on where
		// the program was started.
		File configFile = new File(CONFIG_FOLDER, name);
		// A directory with this name is not a file, so it gives an empty optional just like a
		// missing file.
		if (configFile.isFile()) {
			return Optional.of(configFile);
		}
		return Optional.empty();
	}
}
