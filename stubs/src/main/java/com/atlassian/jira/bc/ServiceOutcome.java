// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

/**
 * Result of a service call: a value and the errors met.
 */
public class ServiceOutcome<T> {
    private final ErrorCollection errorCollection;
    private final T returnedValue;

    public ServiceOutcome(ErrorCollection errorCollection, T returnedValue) {
        this.errorCollection = errorCollection;
        this.returnedValue = returnedValue;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }

    public T get() {
        return returnedValue;
    }
}
