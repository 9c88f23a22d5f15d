// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.customfields.converters;

/**
 * Converts numbers of number fields; the add-on only passes it on to the number range searcher.
 */
public interface DoubleConverter {
}
