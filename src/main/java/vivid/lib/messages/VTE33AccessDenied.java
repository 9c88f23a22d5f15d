package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * Error for a user whose access to one object, such as a saved trace, is not enough for the
 * change asked for.
 */
public class VTE33AccessDenied extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-33-access-denied";
    private static final VTE33AccessDenied M = new VTE33AccessDenied();

    private VTE33AccessDenied() {}

    /**
     * objectPhraseI18nKey names the kind of object, e.g. "vivid.trace.phrase.trace", and is
     * translated here. objectId is shown as given.
     */
    public static Message message(
            Option<I18nResolver> i18nResolver,
            String objectPhraseI18nKey,
            String objectId) {
        // Placeholder order: object phrase, object id.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        I18n.getText(i18nResolver, objectPhraseI18nKey),
                        objectId
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
