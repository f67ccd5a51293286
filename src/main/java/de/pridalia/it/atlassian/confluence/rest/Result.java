/*
 * Holds the outcome of a checked operation: a Builder collects a result and field error messages,
 * and build() yields a Result that counts as valid only when no error was added.
 */
package de.pridalia.it.atlassian.confluence.rest;

import java.util.LinkedHashMap;
import java.util.Map;

public class Result<T> {
    private T result;
    private final Map<String, String> errors;

    private Result(T result, Map<String, String> errors) {
        this.result = result;
        this.errors = errors;
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Map<String, String> getErrors() {
        return errors;
    }

    public static class Builder<T> {
        private T result;
        /**
         * A LinkedHashMap keeps errors in the order they were added; a second error for the same
         * field replaces the first.
         */
        private final Map<String, String> errors = new LinkedHashMap<String, String>();

        public Builder<T> setResult(T result) {
            this.result = result;
            return this;
        }

        public Builder<T> addError(String field, String message) {
            errors.put(field, message);
            return this;
        }

        public Result<T> build() {
            return new Result<T>(result, errors);
        }
    }
}
