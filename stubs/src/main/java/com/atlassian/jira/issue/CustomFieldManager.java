// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.List;

/**
 * Creates, finds and removes custom fields.
 */
public interface CustomFieldManager {
    List<CustomField> getCustomFieldObjects();

    /** The custom field type with this complete module key, or null. */
    CustomFieldType<?, ?> getCustomFieldType(String key);

    /** The custom field searcher with this complete module key, or null. */
    CustomFieldSearcher getCustomFieldSearcher(String key);

    /**
     * Creates a field in the given contexts for the given issue types; a null issue type means
     * all issue types.
     */
    CustomField createCustomField(String fieldName, String description, CustomFieldType<?, ?> fieldType,
                                  CustomFieldSearcher customFieldSearcher, List<IssueContext> contexts,
                                  List<IssueType> issueTypes);

    void removeCustomField(CustomField customField) throws RemoveException;

    /** Drops cached field state. */
    void refresh();
}
