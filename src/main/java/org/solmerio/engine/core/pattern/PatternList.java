package org.solmerio.engine.core.pattern;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.solmerio.engine.commons.util.CommonUtils;
import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.lib.commons.collections.BasicPatternList;

/**
 * An ordered list of patterns. This class also contains various methods for
 * comfortable checking of matching of whole lists.
 */
public class PatternList extends BasicPatternList {

	/** Version used for serialization. */
	private static final long serialVersionUID = 1;

	/** Creates an empty pattern list. */
	public PatternList() {
	}

	/** Creates a pattern list with a single pattern from the given string. */
	public PatternList(String regex) throws SolmeRioException {
		// Invalid regular expressions surface as SolmeRioException from compilePattern instead of an
		// unchecked pattern syntax error.
		this(CommonUtils.compilePattern(regex));
	}

	/** Constructor. */
	public PatternList(Collection<? extends Pattern> patterns) {
		super(patterns);
	}

	/** Constructor. */
	public PatternList(Pattern... patterns) {
		this(Arrays.asList(patterns));
	}

	/**
	 * Yields the stream of patterns in this list. This method, together with
	 * {@link #fromJson(List)} is used for (De)Serialization of patterns.
	 */
	@SuppressWarnings("unused")
	@JsonValue
	private Stream<Pattern> toJson() {
		// Jackson serializes the list as a plain array of patterns; fromJson must accept the same
		// shape so a list round-trips.
		return stream();
	}

	/**
	 * Creates a new list of patterns from a list. This method, together with
	 * {@link #toJson} is used for (De)Serialization of patterns.
	 */
	@SuppressWarnings("unused")
	@JsonCreator
	private static PatternList fromJson(List<Pattern> patterns) {
		// Deserialization builds a fresh list in the given order, since pattern order is part of
		// the list's meaning.
		return new PatternList(patterns);
	}
}
