package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * Error for a user who lacks the permission a request needs. The text has no placeholders.
 */
public class VTE28AccessDenied extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-28-access-denied";
    private static final VTE28AccessDenied M = new VTE28AccessDenied();

    private VTE28AccessDenied() {}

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
