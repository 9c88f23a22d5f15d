/*
 * Builds the coded error for a JQL function parameter given an empty value. The translated text
 * receives the function name, the parameter name and a usage string, in that order.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE14JqlFunctionEmptyParameter extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-14-jql-function-empty-parameter";
    private static final VTE14JqlFunctionEmptyParameter M = new VTE14JqlFunctionEmptyParameter();

    private VTE14JqlFunctionEmptyParameter() {}

    public static Message message(
            Option<I18nResolver> i18nResolverOption,
            String functionName,
            String parameterName,
            String usage) {
        // The builder takes the type and the resolved text first, and the code is attached
        // afterwards, just before build().
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolverOption,
                        I18N_KEY,
                        functionName,
                        parameterName,
                        usage
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
