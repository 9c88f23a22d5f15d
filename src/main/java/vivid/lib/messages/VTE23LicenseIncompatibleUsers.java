/*
 * Builds the coded error message for an incompatible license tier, filling the given tier
 * comparison into the translated text.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * Error for a license whose user tier is smaller than Jira's. contrast compares the two tiers.
 */
public class VTE23LicenseIncompatibleUsers extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-23-license-incompatible-users";
    /**
     * The one instance, kept only so the static message method can read the type and code this
     * class inherits.
     */
    private static final VTE23LicenseIncompatibleUsers M = new VTE23LicenseIncompatibleUsers();

    private VTE23LicenseIncompatibleUsers() {}

    /**
     * contrast is passed as the translated text's sole argument.
     */
    public static Message message(
            Option<I18nResolver> i18nResolver,
            String contrast) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        contrast
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
