package org.solmerio.engine.core.optional;

import java.util.Optional;

import org.solmerio.lib.commons.function.ConsumerWithException;
import org.solmerio.lib.commons.function.FunctionWithException;
import org.solmerio.lib.commons.function.RunnableWithException;
import org.solmerio.lib.commons.function.SupplierWithException;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Variant of {@link Optional} that allows to use exceptions with its APIs.
 */
@NullMarked
public class OptionalWithException<T> {
    private final Optional<T> inner;

    private OptionalWithException(Optional<T> inner) {
        this.inner = inner;
    }

    public static <T> OptionalWithException<T> ofNullable(@Nullable T inner) {
        return wrap(Optional.ofNullable(inner));
    }

    public static <T> OptionalWithException<T> wrap(Optional<T> optional) {
        return new OptionalWithException<>(optional);
    }

    public Optional<T> getOptional() {
        return inner;
    }

    /**
     * Same as {@link Optional#map(java.util.function.Function)} but allows to pass functions that can throw.
     */
    public <E extends Exception, R> OptionalWithException<R> map(FunctionWithException<T, @Nullable R, E> mapper)
            throws E {
        // An empty value short-circuits without calling the mapper, so the mapper's exception can
        // only be thrown when a value is present.
        if (inner.isEmpty()) {
            return wrap(Optional.empty());
        }
        // A null result from the mapper yields an empty wrapper, as with Optional.map.
        return wrap(Optional.ofNullable(mapper.apply(inner.get())));
    }

    /**
     * Same as {@link Optional#orElseGet(java.util.function.Supplier)} but allows to pass functions that can throw.
     */
    public <E extends Exception> T orElseGet(SupplierWithException<? extends T, ? extends E> supplier) throws E {
        if (inner.isPresent()) {
            return inner.get();
        }
        // The supplier runs only when empty and may return null, which is passed through
        // unchanged.
        return supplier.get();
    }

    /**
     * Same as {@link Optional#orElse}.
     */
    public @Nullable T orElse(@Nullable T defaultValue) {
        return inner.orElse(defaultValue);
    }

    /**
     * Same as {@link Optional#ifPresentOrElse} but allows to pass functions that can throw.
     */
    public <E extends Exception> void ifPresentOrElse(ConsumerWithException<? super T, E> action,
            RunnableWithException<E> emptyAction) throws E {
        // Exactly one of the two actions runs; any exception it throws propagates to the caller.
        if (inner.isPresent()) {
            action.accept(inner.get());
        } else {
            emptyAction.run();
        }
    }

    /**
     * Same as {@link Optional#ifPresent} but allows to pass functions that can throw.
     */
    public <E extends Exception> void ifPresent(ConsumerWithException<? super T, E> action) throws E {
        if (inner.isPresent()) {
            action.accept(inner.get());
        }
    }
}
