/*
 * Builds the coded error message for a request that lacks a valid XSRF token, pairing the
 * translated text with the type and code of the class's one instance.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * Error for a request without a valid XSRF token. The text has no placeholders.
 */
public class VTE34InvalidXSRFToken extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-34-invalid-xsrf-token";
    /**
     * The only instance, used by the static message method to read the inherited message type and
     * code.
     */
    private static final VTE34InvalidXSRFToken M = new VTE34InvalidXSRFToken();

    private VTE34InvalidXSRFToken() {}

    public static Message message(
            Option<I18nResolver> i18nResolver) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
