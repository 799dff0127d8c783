package org.solmerio.lib.commons.function;

/**
 * A function that may throw a checked exception.
 */
@FunctionalInterface
public interface FunctionWithException<T, R, E extends Exception> {

	/** Applies this function to the given argument. */
	R apply(T t) throws E;
}
