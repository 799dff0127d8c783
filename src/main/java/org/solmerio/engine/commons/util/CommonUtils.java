package org.solmerio.engine.commons.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.solmerio.engine.core.core.SolmeRioException;

/**
 * Common utility methods.
 */
public class CommonUtils {

	/**
	 * Compiles the given regular expression.
	 * 
	 * @throws SolmeRioException if the regular expression is invalid.
	 */
	public static Pattern compilePattern(String regex) throws SolmeRioException {
		try {
			// A null regex makes Pattern.compile throw NullPointerException, which is not turned
			// into SolmeRioException.
			return Pattern.compile(regex);
		} catch (PatternSyntaxException e) {
			// The message names the regex, and the cause keeps the PatternSyntaxException for
			// callers that need its details.
			throw new SolmeRioException("Invalid regular expression '" + regex + "': " + e.getDescription(), e);
		}
	}
}
