package org.solmerio.engine.core.core;

/**
 * Checked exception of the engine.
 */
public class SolmeRioException extends Exception {

	/** Version used for serialization. */
	private static final long serialVersionUID = 1;

	/** Constructor. */
	public SolmeRioException(String message, Throwable cause) {
		// Keeping the cause lets callers reach the underlying exception through getCause.
		super(message, cause);
	}
}
