/* Stand-in for Confluence's API (Universal Plugin Manager): a value that may be absent. */
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

public class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }
}
