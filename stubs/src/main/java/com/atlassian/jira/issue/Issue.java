// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;
import java.util.Date;

/**
 * An issue.
 */
public interface Issue {
    Long getId();

    String getKey();

    Project getProjectObject();

    String getIssueTypeId();

    IssueType getIssueType();

    String getSummary();

    Status getStatus();

    /** Null when unset, as may be the resolution, assignee, due date and resolution date. */
    Priority getPriority();

    Resolution getResolution();

    ApplicationUser getAssignee();

    ApplicationUser getCreator();

    ApplicationUser getReporter();

    Date getCreated();

    Date getUpdated();

    Date getDueDate();

    Date getResolutionDate();

    /** The value of the field for this issue; a calculated field computes it. */
    Object getCustomFieldValue(CustomField customField);

    /** The parent of a sub-task, null otherwise. */
    Issue getParentObject();

    Collection<Issue> getSubTaskObjects();
}
