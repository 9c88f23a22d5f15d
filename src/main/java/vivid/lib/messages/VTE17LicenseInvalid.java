package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;

/**
 * Error that the add-on's license is missing or invalid. Admins get a text that points to the
 * add-on management page, other users get a short text.
 */
public class VTE17LicenseInvalid extends CodedMessage {
    private static final String I18N_KEY_ADMIN = "vivid.trace.error.vte-17-license-invalid-admin";
    private static final String I18N_KEY = "vivid.trace.error.vte-17-license-invalid";
    private static final String I18N_KEY_LICENSE_ERROR = "vivid.trace.error.vte-17-license-invalid-license-error";
    private static final VTE17LicenseInvalid M = new VTE17LicenseInvalid();

    private VTE17LicenseInvalid() {}

    /**
     * The admin text wraps its link words in the two arguments. They are the link to upmUrl and
     * "</a>" only for HTML with a URL; otherwise both are empty, which leaves plain text.
     */
    public static Message message(
            Option<I18nResolver> i18nResolver,
            boolean hasAnyJiraGlobalAdminPermission,
            MessageFormat format,
            Option<String> upmUrl) {
        final String text;
        if (hasAnyJiraGlobalAdminPermission) {
            boolean isLinked = format == MessageFormat.HTML && upmUrl.isDefined();
            text = I18n.getText(
                    i18nResolver,
                    I18N_KEY_ADMIN,
                    isLinked ? Strings.htmlA(upmUrl.get()) : "",
                    isLinked ? "</a>" : ""
            );
        } else {
            text = I18n.getText(i18nResolver, I18N_KEY);
        }
        return new Message.MessageBuilder(
                M.getMessageType(),
                text
        )
                .code(M.getMessageCode())
                .build();
    }

    /**
     * For JQL functions: the text names what is wrong with the license, e.g. the not-found phrase
     * or the license's error messages.
     */
    public static Message messageWithLicenseError(
            I18nResolver i18nResolver,
            String licenseError) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        Option.of(i18nResolver),
                        I18N_KEY_LICENSE_ERROR,
                        licenseError
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
