package vivid.lib.jira;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.timezone.TimeZoneInfo;
import com.atlassian.jira.timezone.TimeZoneService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import io.vavr.control.Either;

import java.util.Collection;

import org.joda.time.DateTime;

import vivid.lib.Primitives;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;

/**
 * Static helpers over the Jira API. The private constructor blocks instances.
 */
public class Jira {
    private Jira() {}

    /**
     * Why getIssueSecure refused an issue.
     */
    public enum Reason {
        InsufficientPermissions
    }

    /**
     * Artifact types are Jira's issue types, sub-task types included.
     */
    public static Collection<IssueType> allArtifactTypes(IssueTypeManager issueTypeManager) {
        return issueTypeManager.getIssueTypes();
    }

    public static Collection<IssueLinkType> allIssueLinkTypes(IssueLinkTypeManager issueLinkTypeManager) {
        return issueLinkTypeManager.getIssueLinkTypes();
    }

    /**
     * The date part only, in the logged-in user's date format.
     */
    public static String formatDateForLoggedInUser(DateTime dateTime, DateTimeFormatterFactory dateTimeFormatterFactory) {
        return dateTimeFormatterFactory.formatter().forLoggedInUser().withStyle(DateTimeStyle.DATE).format(dateTime.toDate());
    }

    /**
     * Left(InsufficientPermissions) when the searcher may not browse the issue, unless
     * overrideSecurity.
     */
    public static Either<Reason, Issue> getIssueSecure(
            Issue issue,
            ApplicationUser searcher,
            boolean overrideSecurity,
            PermissionManager permissionManager) {
        if (!overrideSecurity && !permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, searcher)) {
            return Either.left(Reason.InsufficientPermissions);
        }
        return Either.right(issue);
    }

    /**
     * Either global admin permission: Jira administrator or Jira system administrator.
     */
    public static boolean hasAnyJiraGlobalAdminPermission(GlobalPermissionManager globalPermissionManager, ApplicationUser user) {
        return hasJiraAdministratorsPermission(globalPermissionManager, user)
                || hasJiraSystemAdministratorsPermission(globalPermissionManager, user);
    }

    public static boolean hasJiraAdministratorsPermission(GlobalPermissionManager globalPermissionManager, ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
    }

    public static boolean hasJiraSystemAdministratorsPermission(GlobalPermissionManager globalPermissionManager, ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user);
    }

    /**
     * Whether the user, who may be anonymous (null), can browse at least one project.
     */
    public static boolean hasVisibleProjects(PermissionManager permissionManager, ApplicationUser user) {
        return !permissionManager.getProjects(ProjectPermissions.BROWSE_PROJECTS, user).isEmpty();
    }

    /**
     * Whether any of the links is of one of the given issue link types.
     */
    public static boolean isAnyIssueLinkTypeTraversable(Collection<Long> issueLinkTypeIds, Collection<IssueLink> issueLinks) {
        for (IssueLink issueLink : issueLinks) {
            if (issueLinkTypeIds.contains(issueLink.getLinkTypeId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The issue a JQL function argument names, by numeric id or by key, or null when there is none.
     * Unless overrideSecurity, only issues the searcher may see are found.
     */
    public static Issue issueForArg(
            String arg,
            ApplicationUser searcher,
            boolean overrideSecurity,
            JqlIssueSupport jqlIssueSupport) {
        String s = arg.trim();
        Long id = Primitives.asLong(s);
        if (id != null) {
            return overrideSecurity ? jqlIssueSupport.getIssue(id) : jqlIssueSupport.getIssue(id, searcher);
        }
        return overrideSecurity ? jqlIssueSupport.getIssue(s) : jqlIssueSupport.getIssue(s, searcher);
    }

    public static TimeZoneInfo timeZoneInfoForUser(ApplicationUser user, TimeZoneService timeZoneService) {
        return timeZoneService.getUserTimeZoneInfo(user);
    }

    /**
     * Errors become Jira error messages; warnings and infos become Jira warning messages.
     */
    public static com.atlassian.jira.util.MessageSet toJiraMessageSet(MessageSet messageSet) {
        MessageSetImpl jiraMessageSet = new MessageSetImpl();
        for (Message message : messageSet) {
            if (message.getMessageType() == MessageType.ERROR) {
                jiraMessageSet.addErrorMessage(message.getMessage());
            } else {
                jiraMessageSet.addWarningMessage(message.getMessage());
            }
        }
        return jiraMessageSet;
    }

    /**
     * The Universal Plugin Manager page of the given add-on, under the canonical base URL.
     */
    public static String upmUrl(ApplicationProperties applicationProperties, String pluginKey) {
        return applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/plugins/servlet/upm#manage/" + pluginKey;
    }
}
