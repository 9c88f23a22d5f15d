// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.customfield;

/**
 * The declaration of a custom field type module.
 */
public interface CustomFieldTypeModuleDescriptor {
    String getCompleteKey();
}
