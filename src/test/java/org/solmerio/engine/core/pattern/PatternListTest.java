/*
 * Checks that PatternList compiles a regex through its String constructor and turns an invalid
 * regex into a SolmeRioException. It also checks a round trip through Jackson: the patterns are
 * written as a JSON array of their regex strings and read back in the same order.
 */
package org.solmerio.engine.core.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.core.core.SolmeRioException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

/**
 * Tests {@link PatternList} built from a regex and through Jackson.
 */
class PatternListTest {

	@Test
	void compilesRegexAndRejectsInvalidOne() throws SolmeRioException {
		assertTrue(new PatternList("a+").get(0).matcher("aa").matches());
		// "(x" leaves a group unclosed, so compiling it fails.
		SolmeRioException exception = assertThrows(SolmeRioException.class, () -> new PatternList("(x"));
		assertTrue(exception.getMessage().contains("(x"));
		assertInstanceOf(PatternSyntaxException.class, exception.getCause());
	}

	@Test
	void jacksonWritesRegexArrayAndReadsItBackInOrder() throws Exception {
		ObjectMapper mapper = new ObjectMapper().registerModule(new Jdk8Module());
		String json = mapper.writeValueAsString(new PatternList(Pattern.compile("b+"), Pattern.compile("a.*")));
		// Each Pattern is written as its regex string, in list order.
		assertEquals("[\"b+\",\"a.*\"]", json);
		PatternList readBack = mapper.readValue(json, PatternList.class);
		// The test compares regex strings because Pattern does not override equals.
		assertEquals(List.of("b+", "a.*"), readBack.stream().map(Pattern::pattern).toList());
	}
}
