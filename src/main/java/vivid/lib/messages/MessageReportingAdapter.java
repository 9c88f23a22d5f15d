package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;

/**
 * Receives each precondition violation that AddOnPreconditions finds and adds the message that
 * suits its audience, such as a page or a JQL function, to the given set.
 */
public interface MessageReportingAdapter {
    void reportAddOnUnlicensed(MessageSet messageSet, boolean hasAnyJiraGlobalAdminPermission);

    void reportDirectionsCustomFieldInvalid(MessageSet messageSet, boolean hasAnyJiraGlobalAdminPermission);

    void reportIssueLinkingDeactivated(MessageSet messageSet, ApplicationProperties applicationProperties);

    void reportSubTasksDisabled(MessageSet messageSet, ApplicationProperties applicationProperties);
}
