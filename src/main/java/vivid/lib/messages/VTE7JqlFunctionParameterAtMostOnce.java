/*
 * Builds the coded error for a JQL function parameter that was given more than once, with the
 * function and parameter names as template arguments.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE7JqlFunctionParameterAtMostOnce extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-7-jql-function-parameter-at-most-once";
    /**
     * Single instance that supplies the code and type; message() never creates another.
     */
    private static final VTE7JqlFunctionParameterAtMostOnce M = new VTE7JqlFunctionParameterAtMostOnce();

    private VTE7JqlFunctionParameterAtMostOnce() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            String parameterName) {
        // The text is resolved through the optional resolver before the builder receives it.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName,
                        parameterName
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
