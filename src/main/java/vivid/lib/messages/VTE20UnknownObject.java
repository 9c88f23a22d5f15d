package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * Error for an object that does not exist or is not visible to the user, such as a project key or
 * a trace ID.
 */
public class VTE20UnknownObject extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-20-unknown-object";
    private static final VTE20UnknownObject M = new VTE20UnknownObject();

    private VTE20UnknownObject() {}

    /**
     * objectPhraseI18nKey names the kind of object, e.g. "vivid.trace.phrase.trace-id", and is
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
