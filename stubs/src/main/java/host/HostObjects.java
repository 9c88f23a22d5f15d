// Stand-in for the host (Jira): in-memory users, groups, projects, issues and the like over HostData.
package host;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The host's data objects, each a view of one HostData record. Two views are equal when they
 * show the same record.
 */
public class HostObjects {
    private HostObjects() {}

    /** Base of the views: equality and hash by the record shown. */
    abstract static class View {
        final Object record;

        View(Object record) {
            this.record = record;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && ((View) o).record == record;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(record);
        }
    }

    public static class User extends View implements ApplicationUser {
        public final HostData.User data;

        User(HostData.User data) {
            super(data);
            this.data = data;
        }

        @Override public String getUsername() { return data.name; }
        @Override public String getDisplayName() { return data.displayName; }
        @Override public boolean isActive() { return data.active; }
        @Override public String toString() { return data.name; }
    }

    public static class GroupImpl extends View implements Group {
        public final HostData.Group data;

        GroupImpl(HostData.Group data) {
            super(data);
            this.data = data;
        }

        @Override public String getName() { return data.name; }
        @Override public String toString() { return data.name; }
    }

    public static class RoleImpl extends View implements ProjectRole {
        public final HostData.Role data;

        RoleImpl(HostData.Role data) {
            super(data);
            this.data = data;
        }

        @Override public Long getId() { return data.id; }
        @Override public String getName() { return data.name; }
        @Override public String toString() { return data.name; }
    }

    public static class ProjectImpl extends View implements Project {
        public final HostData.Project data;

        ProjectImpl(HostData.Project data) {
            super(data);
            this.data = data;
        }

        @Override public Long getId() { return data.id; }
        @Override public String getKey() { return data.key; }
        @Override public String getName() { return data.name; }
        @Override public String toString() { return data.key; }
    }

    /** An issue type, priority, status or resolution. */
    public static class Constant extends View implements IssueConstant, Priority, Status, Resolution {
        public final HostData.Constant data;

        Constant(HostData.Constant data) {
            super(data);
            this.data = data;
        }

        @Override public String getId() { return data.id; }
        @Override public String getName() { return data.name; }
        /** The host has one language, and the names are in it. */
        @Override public String getNameTranslation(I18nHelper i18n) { return data.name; }
        @Override public String getIconUrl() { return data.iconUrl; }
        @Override public String toString() { return data.name; }
    }

    public static class IssueTypeImpl extends Constant implements IssueType {
        private final HostServices host;

        IssueTypeImpl(HostServices host, HostData.IssueType data) {
            super(data);
            this.host = host;
        }

        @Override public String getDescription() { return data.description; }

        @Override
        public String getCompleteIconUrl() {
            // The base URL is put in front of every icon URL, even an absolute one, where Jira
            // returns an absolute icon URL unchanged.
            return data.iconUrl == null ? null : host.baseUrl() + data.iconUrl;
        }
    }

    public static class LinkTypeImpl extends View implements IssueLinkType {
        public final HostData.LinkType data;

        LinkTypeImpl(HostData.LinkType data) {
            super(data);
            this.data = data;
        }

        @Override public Long getId() { return data.id; }
        @Override public String getName() { return data.name; }
        @Override public String getOutward() { return data.outward; }
        @Override public String getInward() { return data.inward; }
        @Override public String toString() { return data.name; }
    }

    public static class LinkImpl extends View implements IssueLink {
        private final HostServices host;
        public final HostData.Link data;

        LinkImpl(HostServices host, HostData.Link data) {
            super(data);
            this.host = host;
            this.data = data;
        }

        @Override public Long getLinkTypeId() { return host.data().linkType(data.type).id; }
        @Override public Issue getSourceObject() { return host.issue(host.data().issue(data.source)); }
        @Override public Issue getDestinationObject() { return host.issue(host.data().issue(data.destination)); }
        @Override public String toString() { return data.source + " " + data.type + " " + data.destination; }
    }

    public static class IssueImpl extends View implements Issue {
        private final HostServices host;
        public final HostData.Issue data;

        IssueImpl(HostServices host, HostData.Issue data) {
            super(data);
            this.host = host;
            this.data = data;
        }

        @Override public Long getId() { return data.id; }
        @Override public String getKey() { return data.key; }
        @Override public Project getProjectObject() { return host.project(host.data().project(data.project)); }
        @Override public String getIssueTypeId() { return HostData.named(host.data().issueTypes, data.issueType).id; }
        @Override public IssueType getIssueType() { return (IssueType) host.constant(HostData.named(host.data().issueTypes, data.issueType)); }
        @Override public String getSummary() { return data.summary; }
        @Override public Status getStatus() { return host.constant(HostData.named(host.data().statuses, data.status)); }
        @Override public Priority getPriority() { return host.constant(HostData.named(host.data().priorities, data.priority)); }
        @Override public Resolution getResolution() { return host.constant(HostData.named(host.data().resolutions, data.resolution)); }
        @Override public ApplicationUser getAssignee() { return host.user(data.assignee); }
        @Override public ApplicationUser getCreator() { return host.user(data.creator != null ? data.creator : data.reporter); }
        @Override public ApplicationUser getReporter() { return host.user(data.reporter); }
        @Override public Date getCreated() { return data.created; }
        @Override public Date getUpdated() { return data.updated; }
        @Override public Date getDueDate() { return data.dueDate; }
        @Override public Date getResolutionDate() { return data.resolutionDate; }

        /** The host stores no custom field values: every field's type computes its value. */
        @Override
        public Object getCustomFieldValue(CustomField customField) {
            CustomFieldType<?, ?> type = customField.getCustomFieldType();
            return type == null ? null : type.getValueFromIssue(customField, this);
        }

        @Override
        public Issue getParentObject() {
            return data.parent == null ? null : host.issue(host.data().issue(data.parent));
        }

        @Override
        public Collection<Issue> getSubTaskObjects() {
            List<Issue> subTasks = new ArrayList<>();
            for (HostData.Issue i : host.data().issues) {
                if (data.key.equals(i.parent)) subTasks.add(host.issue(i));
            }
            return subTasks;
        }

        @Override public String toString() { return data.key; }
    }

    public static class CustomFieldImpl extends View implements CustomField {
        private final HostServices host;
        public final HostData.CustomFieldData data;

        CustomFieldImpl(HostServices host, HostData.CustomFieldData data) {
            super(data);
            this.host = host;
            this.data = data;
        }

        /** The field's id as Jira writes it, e.g. "customfield_10000". */
        public String getId() { return "customfield_" + data.id; }
        @Override public Long getIdAsLong() { return data.id; }
        @Override public String getName() { return data.name; }
        /** Null when no module of the type's key is installed. */
        @Override public CustomFieldType<?, ?> getCustomFieldType() { return host.customFieldTypes.get(data.typeKey); }
        @Override public CustomFieldSearcher getCustomFieldSearcher() { return host.customFieldSearchers.get(data.searcherKey); }
        @Override public boolean isAllIssueTypes() { return data.issueTypeIds.isEmpty(); }
        @Override public boolean isAllProjects() { return data.global; }
        @Override public boolean isGlobal() { return data.global; }
        /** The host has no way to disable a field. */
        @Override public boolean isEnabled() { return true; }
        /** The host creates no project contexts. */
        @Override public List<Project> getAssociatedProjectObjects() { return Collections.emptyList(); }
        @Override public String toString() { return getId() + " " + data.name; }
    }
}
