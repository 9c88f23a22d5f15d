// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;

/**
 * A custom field searcher module. The host calls {@link #init} with the module descriptor.
 */
public interface CustomFieldSearcher {
    void init(CustomFieldSearcherModuleDescriptor customFieldSearcherModuleDescriptor);

    CustomFieldSearcherModuleDescriptor getDescriptor();
}
