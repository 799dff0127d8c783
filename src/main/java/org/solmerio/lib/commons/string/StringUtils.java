package org.solmerio.lib.commons.string;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Utility methods for strings.
 */
public class StringUtils {

	/** Returns a stream of the UTF-8 bytes of the given string. */
	public static InputStream toInputStream(String string) {
		// The charset is fixed to UTF-8, so the bytes do not depend on the platform default. A
		// null string throws NullPointerException.
		return new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
	}
}
