// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

/**
 * A custom field type module.
 *
 * @param <T> the type of a field value
 * @param <S> the type of a single value within T
 */
public interface CustomFieldType<T, S> {
    /** The complete module key, e.g. "plugin.key:module-key". */
    String getKey();

    T getValueFromIssue(CustomField field, Issue issue);
}
