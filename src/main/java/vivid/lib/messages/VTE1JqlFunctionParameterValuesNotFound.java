package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import java.util.Collection;

import vivid.lib.I18n;

/**
 * Error for JQL function parameter values, such as issue keys or issue link type names, that
 * match nothing.
 */
public class VTE1JqlFunctionParameterValuesNotFound extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-1-jql-function-parameter-values-not-found";
    private static final VTE1JqlFunctionParameterValuesNotFound M = new VTE1JqlFunctionParameterValuesNotFound();

    private VTE1JqlFunctionParameterValuesNotFound() {}

    /**
     * parameterPhrase is already translated, e.g. "issues". The values are joined with ", " in
     * collection order.
     */
    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            String parameterPhrase,
            Collection<String> values) {
        // Placeholder order: function name, parameter phrase, joined values.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName,
                        parameterPhrase,
                        String.join(", ", values)
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
