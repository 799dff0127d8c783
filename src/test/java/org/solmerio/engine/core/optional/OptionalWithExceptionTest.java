/*
 * Runs OptionalWithException with lambdas that throw a checked IOException, which shows which
 * callbacks run and which are skipped. map must pass on the thrown instance unchanged, must skip
 * the mapper on an empty value and must turn a null result into an empty optional.
 */
package org.solmerio.engine.core.optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Tests {@link OptionalWithException} with lambdas that throw.
 */
class OptionalWithExceptionTest {

	@Test
	void mapPassesExceptionOnAndSkipsEmptyValueAndNullResult() throws IOException {
		IOException exception = new IOException();
		assertEquals(Optional.of(1), OptionalWithException.ofNullable("a").map(String::length).getOptional());
		// assertSame proves that the same exception object is thrown, not a wrapper around it.
		assertSame(exception, assertThrows(IOException.class, () -> OptionalWithException.ofNullable("a").map(value -> {
			throw exception;
		})));
		// The mapper would throw if it were called, so an empty result proves it was skipped.
		assertTrue(OptionalWithException.ofNullable(null).map(value -> {
			throw exception;
		}).getOptional().isEmpty());
		assertTrue(OptionalWithException.ofNullable("a").map(value -> null).getOptional().isEmpty());
	}

	@Test
	void orElseGetCallsSupplierOnlyWhenEmpty() throws IOException {
		// The supplier would throw, so getting "a" proves it is not called when a value is
		// present.
		assertEquals("a", OptionalWithException.ofNullable("a").orElseGet(() -> {
			throw new IOException();
		}));
		assertEquals("b", OptionalWithException.<String>ofNullable(null).orElseGet(() -> "b"));
	}

	@Test
	void ifPresentOrElseRunsExactlyOneAction() {
		List<String> calls = new ArrayList<>();
		// The calls list records the order: the present value adds "a", then the empty one adds
		// "empty", which gives exactly one call per optional.
		OptionalWithException.ofNullable("a").ifPresentOrElse(calls::add, () -> calls.add("empty"));
		OptionalWithException.<String>ofNullable(null).ifPresentOrElse(calls::add, () -> calls.add("empty"));
		assertEquals(List.of("a", "empty"), calls);
	}
}
