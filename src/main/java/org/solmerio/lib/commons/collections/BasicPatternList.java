package org.solmerio.lib.commons.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * An ordered list of patterns.
 */
public class BasicPatternList extends ArrayList<Pattern> {

	/** Version used for serialization. */
	private static final long serialVersionUID = 1;

	/** Creates an empty pattern list. */
	public BasicPatternList() {
	}

	/** Creates a pattern list with the given patterns. */
	public BasicPatternList(Collection<? extends Pattern> patterns) {
		// Copies the patterns in the collection's iteration order, so later changes to that
		// collection do not reach this list. A null collection throws NullPointerException.
		super(patterns);
	}
}
