/*
 * Supplies the Log4j configuration for the process and checks whether a configuration gives levels
 * on its appender references. Every getConfiguration override ignores the requested source and
 * calls createConfiguration. That method takes, in order, the inline YAML in the TS_LOGGING_CONF
 * environment variable, then a log4j2.yaml file located by the installation utility, then a
 * built-in console setup. For a file, a YAML, JSON or global factory is picked by its extension.
 * configurationSupportsCustomLogs reads the active configuration and requires a level on each
 * appender reference whose appender has no threshold filter.
 */
package org.solmerio.engine.core.logging;

import com.teamscale.commons.TeamscaleInstallationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.json.JsonConfigurationFactory;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.yaml.YamlConfiguration;
import org.apache.logging.log4j.core.config.yaml.YamlConfigurationFactory;
import org.apache.logging.log4j.core.filter.CompositeFilter;
import org.solmerio.lib.commons.string.StringUtils;
import org.jetbrains.annotations.VisibleForTesting;
import org.jspecify.annotations.Nullable;

/**
 * Combines the configuration factories to provide a custom configuration.
 */
@Plugin(name = "TeamscaleLoggingConfigurationFactory", category = ConfigurationFactory.CATEGORY)
@Order(10)
public class TeamscaleLoggingConfigurationFactory extends ConfigurationFactory {

    /**
     * The name passed to locateConfigFile; its .yaml extension later selects the YAML factory.
     */
    private static final String LOG4J_2_CONFIG_FILE = "log4j2.yaml";

    /**
     * When this variable is set, its value is used as the whole YAML configuration and any config
     * file is skipped.
     */
    public static final String TS_LOGGING_ENV_VARIABLE_NAME = "TS_LOGGING_CONF";

    @Override
    public String[] getSupportedTypes() {
        // The wildcard lets Log4j use this factory for a configuration source of any type.
        return new String[]{"*"};
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source) {
        // The given source is not read; the environment variable, config file or console default
        // decides instead.
        return createConfiguration(loggerContext);
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation,
            ClassLoader loader) {
        return createConfiguration(loggerContext);
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation) {
        return createConfiguration(loggerContext);
    }

    static AbstractConfiguration getConfiguration() {
        return createConfiguration(LoggerContext.getContext(false));
    }

    /**
     * <p>
     * Checks whether the current logging configuration supports custom logs.
     * </p>
     * 
     * <p>
     * Custom logging is supported if the logging configuration defines the log {@link Level} for each appender
     * reference whose appender has no threshold filter.
     * </p>
     */
    public static boolean configurationSupportsCustomLogs() {
        // Reads the configuration that is already active instead of building a new one.
        Configuration configuration = LoggerContext.getContext(false).getConfiguration();
        return configurationSupportsCustomLogs(configuration);
    }

    @VisibleForTesting
    static boolean configurationSupportsCustomLogs(Configuration configuration) {
        return isLevelConfiguredForEveryAppenderOrAppenderRef(configuration);
    }

    private static boolean isLevelConfiguredForEveryAppenderOrAppenderRef(Configuration configuration) {
        // Some appenders define a threshold filter instead on the appender level. This filter defines a level
        // that overwrites the appender level. If we find such a filter, then we can ignore that appender as it
        // is already taken care of to write logs only if a threshold is reached.
        Set<String> appendersWithoutThresholdFilter = getAppenderWithoutThresholdFilter(configuration);

        // Example: appender A has a ThresholdFilter and B has none; root references A without a
        // level and B with WARN, which gives true. If the B reference had no level the result
        // would be false. References to names that are not in the appender map are filtered out,
        // and with no references at all allMatch yields true.
        return configuration.getLoggers().values().stream().map(LoggerConfig::getAppenderRefs)
                .flatMap(Collection::stream)
                .filter(ref -> appendersWithoutThresholdFilter.contains(ref.getRef()))
                .allMatch(ref -> ref.getLevel() != null);
    }

    private static Set<String> getAppenderWithoutThresholdFilter(Configuration configuration) {
        return configuration.getAppenders().values().stream()
                .filter(appender -> !hasThresholdFilter(appender))
                .map(Appender::getName)
                .collect(Collectors.toSet());
    }

    private static boolean hasThresholdFilter(Appender appender) {
        // Appenders that are not AbstractAppender count as having no threshold filter, so their
        // references must carry a level.
        if (appender instanceof AbstractAppender actualAppender) {
            return containsThresholdFilter(actualAppender.getFilter());
        }
        return false;
    }

    private static boolean containsThresholdFilter(@Nullable Filter filter) {
        if (filter == null) {
            return false;
        }
        String filterClassName = filter.getClass().getName();
        // Matching on the class name also counts other filters whose names contain this text, such
        // as Log4j's DynamicThresholdFilter.
        if (filterClassName.contains("ThresholdFilter")) {
            return true;
        }
        if (filter instanceof CompositeFilter compositeFilter) {
            // Composite filters are searched recursively, so a threshold filter nested at any
            // depth is found, and the search stops at the first one.
            for (Filter childFilter : compositeFilter.getFiltersArray()) {
                if (containsThresholdFilter(childFilter)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AbstractConfiguration createConfiguration(LoggerContext loggerContext) {
        // Environment configuration takes precedence - this must be first
        String loggingEnvironment = System.getenv(TS_LOGGING_ENV_VARIABLE_NAME);
        if (loggingEnvironment != null) {
            return configureWithLoggingEnvironment(loggerContext, loggingEnvironment);
        }

        // Next, look for a config file - this must be second
        Optional<File> loggingConfigFile = TeamscaleInstallationUtils.locateConfigFile(LOG4J_2_CONFIG_FILE);
        if (loggingConfigFile.isPresent()) {
            return configureWithConfigFile(loggerContext, loggingConfigFile.get());
        }

        // Last resort: we have nothing, thus default to console logging - this must be last
        return configureDefaultConsoleLog();
    }

    private static AbstractConfiguration configureWithLoggingEnvironment(LoggerContext loggerContext,
            String loggingEnvironment) {
        // The regex matches a literal backslash followed by n, so a one-line value such as
        // "Configuration:\n  status: warn" becomes multi-line YAML.
        String replacedLoggingEnvironment = loggingEnvironment.replaceAll("\\\\n", "\n");

        try (InputStream inputStream = StringUtils.toInputStream(replacedLoggingEnvironment)) {
            // The YAML is parsed while the stream is still open; try-with-resources closes the
            // stream once the configuration object exists.
            return new YamlConfiguration(loggerContext, new ConfigurationSource(inputStream));
        } catch (IOException e) {
            LOGGER.error("Unexpected IO error while working in memory: {}", e.getMessage(), e);
            // The process terminates here; the null return afterwards only gives the method a
            // return path for the compiler.
            System.exit(-1);
        }
        return null;
    }

    /**
     * Reads the logging configuration from the given file, choosing the configuration factory by the file
     * extension. Exits the process if the file cannot be accessed.
     */
    @VisibleForTesting
    static AbstractConfiguration configureWithConfigFile(LoggerContext loggerContext, File loggingConfigFile) {
        String filePath = loggingConfigFile.getAbsolutePath();
        File configFile = new File(filePath);

        // Lower-casing lets extensions such as .YML or .Json still select the matching factory.
        String configFileName = configFile.getName().toLowerCase();

        ConfigurationFactory configurationFactory = getConfigurationFactory(configFileName);
        // The cast assumes that each chosen factory returns an AbstractConfiguration subclass.
        return (AbstractConfiguration) configurationFactory.getConfiguration(loggerContext,
                createConfigSource(configFile));
    }

    private static ConfigurationFactory getConfigurationFactory(String configFileName) {
        if (configFileName.endsWith(".yml") || configFileName.endsWith(".yaml")) {
            return new YamlConfigurationFactory();
        } else if (configFileName.endsWith(".json")) {
            return new JsonConfigurationFactory();
        }
        // Any other extension falls back to Log4j's global factory instance.
        return getInstance();
    }

    private static BuiltConfiguration configureDefaultConsoleLog() {
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.setConfigurationName("TeamscaleConsole");
        // ERROR status level keeps Log4j's own internal status output to errors only.
        builder.setStatusLevel(Level.ERROR);

        // This name links the appender defined here to the root logger's reference below.
        String consoleAppenderRef = "stdout";
        AppenderComponentBuilder appenderBuilder = builder.newAppender(consoleAppenderRef, "CONSOLE")
                .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);

        // The pattern prints the level padded to five characters, the thread and the date. It adds
        // the job, trigger, project and commit MDC values only when at least one of them is
        // non-empty.
        appenderBuilder.add(builder.newLayout("PatternLayout")
                .addAttribute("pattern",
                        "* %-5level [%threadName] %date:%variablesNotEmpty{ %mdc{job,trigger,project,commit}:} %message%n"));

        builder.add(appenderBuilder);

        // The root logger logs at INFO, but its appender reference has no level of its own. The
        // console appender has no threshold filter, so configurationSupportsCustomLogs returns
        // false for this default configuration.
        builder.add(builder.newRootLogger(Level.INFO).add(builder.newAppenderRef(consoleAppenderRef))
                .addAttribute("level", Level.INFO));

        return builder.build();
    }

    private static ConfigurationSource createConfigSource(File configFile) {
        try {
            // The File is passed along with the stream so the source also records where the
            // configuration came from.
            return new ConfigurationSource(new FileInputStream(configFile), configFile);
        } catch (IOException e) {
            LOGGER.error("Error accessing logger configuration file: {}", e.getMessage(), e);
            // A missing or unreadable file ends the process, so configureWithConfigFile never
            // receives a null source.
            System.exit(-1);
        }
        return null;
    }
}
