/*
 * Builds the coded error for a JQL function whose inner JQL query has an error, passing the
 * function name, the query text and the error text to the translated template.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE6JqlFunctionJqlQueryError extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-6-jql-function-jql-query-error";
    private static final VTE6JqlFunctionJqlQueryError M = new VTE6JqlFunctionJqlQueryError();

    private VTE6JqlFunctionJqlQueryError() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            String jqlQuery,
            String error) {
        // Each call creates a new Message; only the shared instance that holds the type and code
        // lasts between calls.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName,
                        jqlQuery,
                        error
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
