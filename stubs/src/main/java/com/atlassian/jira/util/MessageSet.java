// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.util;

import java.util.Set;

/**
 * Error and warning texts, such as the result of validating a JQL query.
 */
public interface MessageSet {
    boolean hasAnyErrors();

    boolean hasAnyMessages();

    Set<String> getErrorMessages();

    Set<String> getWarningMessages();

    void addErrorMessage(String message);

    void addWarningMessage(String message);
}
