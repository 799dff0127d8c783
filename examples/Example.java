import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.commons.util.CommonUtils;
import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.engine.core.logging.TeamscaleLoggingConfigurationFactory;
import org.solmerio.engine.core.optional.OptionalWithException;
import org.solmerio.engine.core.pattern.PatternList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

/**
 * Builds a pattern list from the regexes on the command line, logging through the configuration
 * that the library's factory chooses, and writes the list as JSON and reads it back.
 */
public class Example {

	/** Logger, whose first use makes Log4j load the configuration factory. */
	private static final Logger LOGGER = LogManager.getLogger(Example.class);

	/** Runs the example. */
	public static void main(String[] args) throws Exception {
		LOGGER.info("Configuration supports custom logs: {}",
				TeamscaleLoggingConfigurationFactory.configurationSupportsCustomLogs());

		PatternList patterns = new PatternList();
		for (String regex : args) {
			try {
				// An invalid regex throws out of map, so nothing is added for it; the catch logs
				// the message and the loop goes on with the next argument.
				OptionalWithException.ofNullable(regex).map(CommonUtils::compilePattern).ifPresent(patterns::add);
			} catch (SolmeRioException e) {
				LOGGER.error(e.getMessage());
			}
		}

		ObjectMapper mapper = new ObjectMapper().registerModule(new Jdk8Module());
		String json = mapper.writeValueAsString(patterns);
		// Reading the JSON back gives a new list, so the logged size shows how many patterns
		// survived the round trip.
		PatternList readBack = mapper.readValue(json, PatternList.class);
		LOGGER.info("Read {} patterns back", readBack.size());
		System.out.println(json);
		System.out.println(readBack);
	}
}
