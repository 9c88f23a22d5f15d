/*
 * Builds the coded warning for a JQL function whose inner query produced a warning, with the
 * function name, the query and the warning text in the translated template.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW11JqlFunctionJqlQueryWarning extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-11-jql-function-jql-query-warning";
    /**
     * Private instance read for the type and code on each build.
     */
    private static final VTW11JqlFunctionJqlQueryWarning M = new VTW11JqlFunctionJqlQueryWarning();

    private VTW11JqlFunctionJqlQueryWarning() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            String jqlQuery,
            String warning) {
        // The arguments reach the template in the order function name, query, then warning.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName,
                        jqlQuery,
                        warning
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
