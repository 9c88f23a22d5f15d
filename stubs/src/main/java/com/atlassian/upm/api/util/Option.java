// Stand-in for the host's API (UPM): only the members this add-on calls.
package com.atlassian.upm.api.util;

/**
 * A value that may be absent.
 */
public final class Option<T> {
    private static final Option<Object> NONE = new Option<>(null);

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> some(T value) {
        return new Option<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public boolean isDefined() {
        return this != NONE;
    }

    public T get() {
        if (!isDefined()) {
            throw new java.util.NoSuchElementException();
        }
        return value;
    }
}
