/*
 * Turns four licensing and configuration conditions into coded messages and adds each one to the
 * caller's MessageSet. The constructor captures the application properties and the i18n resolver
 * once. Each report method wraps that resolver in an Option and hands off to a single message
 * class, so the caller only chooses the condition and passes the set to fill.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.jira.Jira;

public class HtmlMessageReportingAdapter implements MessageReportingAdapter {
    private final ApplicationProperties applicationProperties;
    private final I18nResolver i18nResolver;

    public HtmlMessageReportingAdapter(ApplicationProperties applicationProperties, I18nResolver i18nResolver) {
        this.applicationProperties = applicationProperties;
        this.i18nResolver = i18nResolver;
    }

    @Override
    public void reportAddOnUnlicensed(
            MessageSet messageSet,
            boolean hasAnyJiraGlobalAdminPermission) {
        // The license message is fixed to HTML format and gets a URL from Jira.upmUrl for the
        // vivid.trace key, built from the properties captured at construction.
        messageSet.add(
                VTE17LicenseInvalid.message(
                        Option.of(i18nResolver),
                        hasAnyJiraGlobalAdminPermission,
                        MessageFormat.HTML,
                        Option.of(Jira.upmUrl(applicationProperties, "vivid.trace"))
                )
        );
    }

    @Override
    public void reportDirectionsCustomFieldInvalid(
            MessageSet messageSet,
            boolean hasAnyJiraGlobalAdminPermission) {
        // VTE16 uses the format argument to decide whether its admin text contains anchor tags, so
        // fixing HTML here means the links are rendered.
        messageSet.add(
                VTE16DirectionsCustomFieldInvalid.message(
                        Option.of(i18nResolver),
                        hasAnyJiraGlobalAdminPermission,
                        MessageFormat.HTML,
                        applicationProperties
                )
        );
    }

    @Override
    public void reportIssueLinkingDeactivated(MessageSet messageSet, ApplicationProperties applicationProperties) {
        // This method and the next use the ApplicationProperties the caller passes in, which
        // shadows the field captured by the constructor.
        messageSet.add(VTW8IssueLinkingDeactivated.message(Option.of(i18nResolver), applicationProperties));
    }

    @Override
    public void reportSubTasksDisabled(MessageSet messageSet, ApplicationProperties applicationProperties) {
        messageSet.add(VTW9SubTasksDeactivated.message(Option.of(i18nResolver), applicationProperties));
    }
}
