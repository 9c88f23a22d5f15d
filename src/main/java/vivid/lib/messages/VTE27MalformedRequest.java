/*
 * Builds the coded error message for a malformed request, filling detail into the text translated
 * from I18N_KEY.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * Error for a request whose data cannot be used. detail says what is wrong.
 */
public class VTE27MalformedRequest extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-27-malformed-request";
    /**
     * The private constructor keeps this the sole instance, and message reads its inherited type
     * and code from it.
     */
    private static final VTE27MalformedRequest M = new VTE27MalformedRequest();

    private VTE27MalformedRequest() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String detail) {
        // detail is the only text argument.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        detail
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
