// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory {@link ErrorCollection}.
 */
public class SimpleErrorCollection implements ErrorCollection {
    private final List<String> errorMessages = new ArrayList<>();

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    @Override
    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }

    @Override
    public String toString() {
        return "Errors: " + errorMessages;
    }
}
