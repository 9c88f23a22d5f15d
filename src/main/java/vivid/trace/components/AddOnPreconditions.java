/*
 * Checks whether the add-on can work, grouped by severity. ERROR covers license validity and the
 * directions custom field configuration; WARNING covers Jira issue linking and sub-tasks being
 * enabled. getViolationsOfTypes adds one message per failing check to a new MessageSet through a
 * reporting adapter the caller supplies. hasViolationsOfTypes answers the same question as a
 * boolean. Every call queries the underlying services again; no result is cached.
 */
package vivid.trace.components;

import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.EnumSet;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.lib.jira.Jira;
import vivid.lib.messages.MessageReportingAdapter;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.trace.customfield.DirectionsCustomFieldManager;
import vivid.trace.license.AddOnLicensing;

@Named
public class AddOnPreconditions {
    private final AddOnLicensing addOnLicensing;
    private final ApplicationProperties applicationProperties;
    private final DirectionsCustomFieldManager directionsCustomFieldManager;
    private final GlobalPermissionManager globalPermissionManager;
    private final I18nResolver i18nResolver;
    private final IssueLinkManager issueLinkManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final SubTaskManager subTaskManager;

    @Inject
    public AddOnPreconditions(
        AddOnLicensing addOnLicensing,
        @ComponentImport ApplicationProperties applicationProperties,
        DirectionsCustomFieldManager directionsCustomFieldManager,
        @ComponentImport GlobalPermissionManager globalPermissionManager,
        @ComponentImport I18nResolver i18nResolver,
        @ComponentImport IssueLinkManager issueLinkManager,
        @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
        @ComponentImport SubTaskManager subTaskManager
    ) {
        this.addOnLicensing = addOnLicensing;
        this.applicationProperties = applicationProperties;
        // Only these two dependencies are null-checked when the object is built; the rest are
        // stored as given.
        this.directionsCustomFieldManager = Objects.requireNonNull(directionsCustomFieldManager);
        this.globalPermissionManager = globalPermissionManager;
        this.i18nResolver = i18nResolver;
        this.issueLinkManager = issueLinkManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.subTaskManager = Objects.requireNonNull(subTaskManager);
    }

    /**
     * The first type is a separate required parameter so that EnumSet.of always gets at least one
     * element.
     */
    public MessageSet getViolationsOfTypes(
        MessageReportingAdapter messageReportingAdapter,
        MessageType messageType, MessageType... messageTypes
    ) {
        EnumSet<MessageType> messageTypeEnumSet = EnumSet.of(messageType, messageTypes);
        // Worked out once per call, even when only WARNING is requested. It lets the adapter word
        // error messages differently for users with global admin permission.
        boolean loggedInUserHasJiraGlobalAdminPermission =
            Jira.hasAnyJiraGlobalAdminPermission(
                globalPermissionManager, jiraAuthenticationContext.getLoggedInUser());
        MessageSet messageSet = new MessageSet();

        // Both error checks run independently, so one call can report two errors. Example: an
        // unlicensed add-on with a valid field yields exactly one message.
        if(messageTypeEnumSet.contains(MessageType.ERROR)) {
            if (isAddOnUnlicensed()) {
                messageReportingAdapter.reportAddOnUnlicensed(
                    messageSet, loggedInUserHasJiraGlobalAdminPermission);
            }

            if (isDirectionsCustomFieldInvalid()) {
                messageReportingAdapter.reportDirectionsCustomFieldInvalid(
                    messageSet, loggedInUserHasJiraGlobalAdminPermission);
            }
        }

        // Warning reports receive the application properties rather than the admin flag.
        if(messageTypeEnumSet.contains(MessageType.WARNING)) {
            if (isIssueLinkingDeactivated()) {
                messageReportingAdapter.reportIssueLinkingDeactivated(
                    messageSet, applicationProperties);
            }

            if (isSubTasksDisabled()) {
                messageReportingAdapter.reportSubTasksDisabled(
                    messageSet, applicationProperties);
            }
        }

        return messageSet;
    }

    /**
     * Evaluation stops at the first failing check. Example: with ERROR requested and the add-on
     * unlicensed, it returns true without checking the custom field. A request naming neither
     * ERROR nor WARNING always returns false.
     */
    public boolean hasViolationsOfTypes(MessageType messageType, MessageType... messageTypes) {
        EnumSet<MessageType> messageTypeEnumSet = EnumSet.of(messageType, messageTypes);

        return
            (messageTypeEnumSet.contains(MessageType.ERROR) && (isAddOnUnlicensed() || isDirectionsCustomFieldInvalid())) ||
            (messageTypeEnumSet.contains(MessageType.WARNING) && (isIssueLinkingDeactivated() || isSubTasksDisabled()));
    }

    /**
     * Validity is judged by AddOnLicensing, with the i18n resolver passed in.
     */
    private boolean isAddOnUnlicensed() {
        return !addOnLicensing.isAddOnLicenseValid(i18nResolver);
    }

    private boolean isDirectionsCustomFieldInvalid() {
        return !directionsCustomFieldManager.isCustomFieldConfigurationValid();
    }

    private boolean isIssueLinkingDeactivated() {
        return !issueLinkManager.isLinkingEnabled();
    }

    private boolean isSubTasksDisabled() {
        return !subTaskManager.isSubTasksEnabled();
    }
}
