/*
 * Starts fresh Log4j logger contexts and checks which configuration each one ends up with: one
 * taken from an environment variable, one read from config/log4j2.yaml under the working
 * directory, or a console default. It also checks how
 * TeamscaleLoggingConfigurationFactory.configureWithConfigFile picks the file format, and what
 * configurationSupportsCustomLogs returns for small YAML configurations that supportsCustomLogs
 * builds. The tests share one state on disk, CONFIG_FILE, so a test must write it before starting
 * its context.
 */
package org.solmerio.engine.core.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.json.JsonConfiguration;
import org.apache.logging.log4j.core.config.yaml.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junitpioneer.jupiter.SetEnvironmentVariable;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Tests how {@link TeamscaleLoggingConfigurationFactory} chooses the configuration of a logger
 * context that Log4j starts, and its check for custom logs. Runs in target/, where it writes
 * config/log4j2.yaml.
 */
class TeamscaleLoggingConfigurationFactoryTest {

	/**
	 * A relative path, so it resolves against the working directory, the same place where the
	 * tests expect the factory to look for the file.
	 */
	private static final File CONFIG_FILE = new File("config", "log4j2.yaml");

	/**
	 * Runs after every test so a written file can't leak into a test that expects no file, such as
	 * the console default test.
	 */
	@AfterEach
	void deleteConfigFile() {
		// The result is ignored: for tests that never wrote the file, the delete simply finds
		// nothing.
		CONFIG_FILE.delete();
	}

	/**
	 * The value contains a backslash followed by n rather than a line break, and the test still
	 * expects the name FromEnvironment.
	 */
	@Test
	@SetEnvironmentVariable(key = TeamscaleLoggingConfigurationFactory.TS_LOGGING_ENV_VARIABLE_NAME,
			value = "Configuration:\\n  name: FromEnvironment")
	void environmentVariableWinsOverConfigFile() throws IOException {
		// The file is written too, so the expected name shows that the environment variable is
		// preferred over the file.
		writeConfigFile();
		assertEquals("FromEnvironment", startedContextConfigurationName());
	}

	@Test
	void configFileInWorkingDirectory() throws IOException {
		writeConfigFile();
		assertEquals("FromFile", startedContextConfigurationName());
	}

	/**
	 * Depends on the variable being unset and on the cleanup having removed any config file.
	 */
	@Test
	void consoleDefaultWithoutEnvironmentVariableOrConfigFile() {
		// Starting the context makes Log4j build its configuration; try-with-resources stops the
		// context again.
		try (LoggerContext context = new LoggerContext("test")) {
			context.start();
			Configuration configuration = context.getConfiguration();
			assertEquals("TeamscaleConsole", configuration.getName());
			assertInstanceOf(ConsoleAppender.class, configuration.getAppender("stdout"));
			assertEquals(Level.INFO, configuration.getRootLogger().getLevel());
		}
	}

	@Test
	void configFileFormatFollowsExtensionInAnyCase(@TempDir Path directory) throws IOException {
		// The mixed-case extensions YML and Json check that extension matching ignores case.
		File yaml = Files.writeString(directory.resolve("log.YML"), "Configuration:\n  name: Yaml").toFile();
		File json = Files.writeString(directory.resolve("log.Json"), "{\"Configuration\": {\"name\": \"Json\"}}")
				.toFile();
		// The context is never started; it only serves as the owner of the configurations built
		// from the files.
		LoggerContext context = new LoggerContext("test");
		assertEquals(YamlConfiguration.class,
				TeamscaleLoggingConfigurationFactory.configureWithConfigFile(context, yaml).getClass());
		assertEquals(JsonConfiguration.class,
				TeamscaleLoggingConfigurationFactory.configureWithConfigFile(context, json).getClass());
	}

	@Test
	void customLogsNeedLevelOnEveryReferenceToUnfilteredAppender() throws IOException {
		// A root reference to an appender without filters counts only when the reference sets a
		// level.
		assertTrue(supportsCustomLogs(null, "info"));
		assertFalse(supportsCustomLogs(null, null));
	}

	@Test
	void thresholdFilterTakesAppenderOutOfCustomLogsCheck() throws IOException {
		// A ThresholdFilter counts whether it sits directly on the appender or inside Filters, but
		// a LevelRangeFilter does not.
		assertTrue(supportsCustomLogs("ThresholdFilter: {level: warn}", null));
		assertTrue(supportsCustomLogs("Filters: {ThresholdFilter: {level: warn}}", null));
		assertFalse(supportsCustomLogs("Filters: {LevelRangeFilter: {minLevel: warn}}", null));
	}

	private static void writeConfigFile() throws IOException {
		CONFIG_FILE.getParentFile().mkdirs();
		Files.writeString(CONFIG_FILE.toPath(), "Configuration:\n  name: FromFile");
	}

	private static String startedContextConfigurationName() {
		try (LoggerContext context = new LoggerContext("test")) {
			context.start();
			return context.getConfiguration().getName();
		}
	}

	/**
	 * Checks a configuration with a console appender "out" that has the given filter, referenced by
	 * the root logger with the given level; null leaves either out.
	 */
	private static boolean supportsCustomLogs(String filter, String referenceLevel) throws IOException {
		// With filter null and level "info" this gives Console: {name: out} and AppenderRef: {ref:
		// out, level: info} as YAML flow mappings.
		String yaml = "Configuration:\n  Appenders:\n    Console: {name: out" + (filter == null ? "" : ", " + filter)
				+ "}\n"
				+ "  Loggers:\n    Root:\n      AppenderRef: {ref: out"
				+ (referenceLevel == null ? "" : ", level: " + referenceLevel) + "}\n";
		AbstractConfiguration configuration = new YamlConfiguration(new LoggerContext("test"),
				new ConfigurationSource(StringUtils.toInputStream(yaml)));
		// Builds the appenders and loggers from the parsed YAML, so they exist before the check
		// runs.
		configuration.initialize();
		return TeamscaleLoggingConfigurationFactory.configurationSupportsCustomLogs(configuration);
	}
}
