package org.solmerio.lib.commons.function;

/**
 * A runnable that may throw a checked exception.
 */
@FunctionalInterface
public interface RunnableWithException<E extends Exception> {

	/** Runs this operation. */
	void run() throws E;
}
