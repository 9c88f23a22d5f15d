/*
 * Builds the coded error for a JQL function parameter that the function does not accept, filling
 * the translated text with the function name, the rejected parameter and an equivalent to suggest.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE2JqlFunctionUnacceptedFunctionParameter extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-2-jql-function-unaccepted-function-parameter";
    /**
     * Static instance used only to read the message type and code; the private constructor stops
     * other code from creating more.
     */
    private static final VTE2JqlFunctionUnacceptedFunctionParameter M = new VTE2JqlFunctionUnacceptedFunctionParameter();

    private VTE2JqlFunctionUnacceptedFunctionParameter() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            String parameterName,
            String equivalent) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName,
                        parameterName,
                        equivalent
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
