/*
 * Builds the coded error shown when the directions custom field is invalid, with wording chosen by
 * whether the viewer holds global admin permission. message picks a Variant from that flag, and
 * the Variant renders the text. ADMIN fills a template with links to the custom fields screen, a
 * page from Jira.upmUrl and the index admin page, while USER uses a plain template with no
 * arguments.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;
import vivid.lib.jira.Jira;

public class VTE16DirectionsCustomFieldInvalid extends CodedMessage {
    private static final String I18N_KEY_ADMIN = "vivid.trace.error.vte-16-relations-invalid-custom-field-admin";
    private static final String I18N_KEY = "vivid.trace.error.vte-16-relations-invalid-custom-field";
    private static final VTE16DirectionsCustomFieldInvalid M = new VTE16DirectionsCustomFieldInvalid();

    private VTE16DirectionsCustomFieldInvalid() {}

    /**
     * Each constant overrides message, and because that method is abstract, any new constant must
     * supply its own override.
     */
    public enum Variant {
        ADMIN {
            @Override
            String message(
                    MessageFormat format,
                    Option<I18nResolver> i18nResolver,
                    ApplicationProperties applicationProperties) {
                // The canonical base URL is the prefix for the two admin page links below.
                String contextPath = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
                if (format == MessageFormat.HTML) {
                    // Each link is an opening tag from Strings.htmlA followed by a separate
                    // closing tag, which gives three anchor pairs around the template's wording.
                    return I18n.getText(
                            i18nResolver,
                            VTE16DirectionsCustomFieldInvalid.I18N_KEY_ADMIN,
                            Strings.htmlA(contextPath + "/secure/admin/ViewCustomFields.jspa"),
                            "VTDirections", "</a>",
                            Strings.htmlA(Jira.upmUrl(applicationProperties, "vivid.trace")), "</a>",
                            Strings.htmlA(contextPath + "/secure/admin/jira/IndexAdmin.jspa"), "</a>"
                    );
                }
                // Non-HTML output keeps the same seven arguments but blanks every anchor, so the
                // template positions still line up and only the field name VTDirections shows.
                return I18n.getText(
                        i18nResolver,
                        VTE16DirectionsCustomFieldInvalid.I18N_KEY_ADMIN,
                        "",
                        "VTDirections", "",
                        "", "",
                        "", ""
                );
            }
        },
        USER {
            @Override
            String message(
                    MessageFormat format,
                    Option<I18nResolver> i18nResolver,
                    ApplicationProperties applicationProperties) {
                // Users without admin permission get a template with no arguments, and the format
                // is ignored.
                return I18n.getText(i18nResolver, VTE16DirectionsCustomFieldInvalid.I18N_KEY);
            }
        };

        abstract String message(
                MessageFormat format,
                Option<I18nResolver> i18nResolver,
                ApplicationProperties applicationProperties);
    }

    /**
     * true selects ADMIN and false selects USER.
     */
    private static Variant variant(boolean hasAnyJiraGlobalAdminPermission) {
        return hasAnyJiraGlobalAdminPermission ? Variant.ADMIN : Variant.USER;
    }

    public static Message message(
            Option<I18nResolver> i18nResolver,
            boolean hasAnyJiraGlobalAdminPermission,
            MessageFormat format,
            ApplicationProperties applicationProperties) {
        Variant v = variant(hasAnyJiraGlobalAdminPermission);
        return new Message.MessageBuilder(
                M.getMessageType(),
                v.message(format, i18nResolver, applicationProperties)
        )
                .code(M.getMessageCode())
                .build();
    }
}
