package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import java.util.Set;

import vivid.lib.I18n;

/**
 * An artifact type is looked up by the given match criteria, but more than one artifact type was
 * a match.
 */
public class VTE32ArtifactTypeAmbiguous extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-32-artifact-type-ambiguous";
    private static final VTE32ArtifactTypeAmbiguous M = new VTE32ArtifactTypeAmbiguous();

    private VTE32ArtifactTypeAmbiguous() {}

    /**
     * The ambiguous matches are joined with ", " in the set's iteration order.
     */
    public static Message message(
            Option<I18nResolver> i18nResolver,
            String matchCriteria,
            Set<String> ambiguities) {
        // Placeholder order: match criteria, joined matches.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        matchCriteria,
                        String.join(", ", ambiguities)
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
