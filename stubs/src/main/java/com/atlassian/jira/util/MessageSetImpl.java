// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * In-memory {@link MessageSet} that keeps the order messages were added in.
 */
public class MessageSetImpl implements MessageSet {
    private final Set<String> errorMessages = new LinkedHashSet<>();
    private final Set<String> warningMessages = new LinkedHashSet<>();

    @Override
    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }

    @Override
    public boolean hasAnyMessages() {
        return hasAnyErrors() || !warningMessages.isEmpty();
    }

    @Override
    public Set<String> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public Set<String> getWarningMessages() {
        return warningMessages;
    }

    @Override
    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    @Override
    public void addWarningMessage(String message) {
        warningMessages.add(message);
    }

    @Override
    public String toString() {
        return "Errors: " + errorMessages + ", Warnings: " + warningMessages;
    }
}
