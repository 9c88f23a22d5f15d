// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.util;

/**
 * Translations for one user's locale.
 */
public interface I18nHelper {
    /**
     * Hands out helpers; the add-on only passes it on to the number range searcher.
     */
    interface BeanFactory {
    }
}
