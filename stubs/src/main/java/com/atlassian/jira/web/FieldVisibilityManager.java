// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.web;

/**
 * Field visibility; the add-on only passes it on to the number range searcher.
 */
public interface FieldVisibilityManager {
}
