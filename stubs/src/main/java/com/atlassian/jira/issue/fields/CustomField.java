// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.project.Project;

import java.util.List;

/**
 * A custom field.
 */
public interface CustomField {
    Long getIdAsLong();

    String getName();

    CustomFieldType<?, ?> getCustomFieldType();

    /** The searcher, or null when the field is not searchable. */
    CustomFieldSearcher getCustomFieldSearcher();

    boolean isAllIssueTypes();

    boolean isAllProjects();

    /** True when the field has a global context. */
    boolean isGlobal();

    boolean isEnabled();

    /** The projects of the field's project contexts. */
    List<Project> getAssociatedProjectObjects();
}
