// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.customfield;

/**
 * The declaration of a custom field searcher module.
 */
public interface CustomFieldSearcherModuleDescriptor {
    /** The module key alone, without the plugin key. */
    String getKey();
}
