package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import java.util.Set;

import vivid.lib.I18n;

/**
 * A JQL function looks up the issue link type referenced by the given match criteria, but more than
 * one issue link type was a match.
 */
public class VTE8JqlFunctionIssueLinkTypeAmbiguous extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-8-jql-function-issue-link-type-ambiguous";
    private static final VTE8JqlFunctionIssueLinkTypeAmbiguous M = new VTE8JqlFunctionIssueLinkTypeAmbiguous();

    private VTE8JqlFunctionIssueLinkTypeAmbiguous() {}

    /**
     * The ambiguous matches are joined with ", " in the set's iteration order. An empty set yields
     * an empty string.
     */
    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            String matchCriteria,
            Set<String> ambiguities) {
        // Placeholder order: function name, match criteria, joined matches.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName,
                        matchCriteria,
                        String.join(", ", ambiguities)
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
