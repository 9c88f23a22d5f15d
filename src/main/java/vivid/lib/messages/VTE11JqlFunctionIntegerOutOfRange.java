/*
 * Builds the coded error for a JQL function parameter whose integer lies outside an allowed range.
 * The translated text gets the function name, the parameter name and the lower and upper bounds,
 * in that order.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE11JqlFunctionIntegerOutOfRange extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-11-jql-function-integer-out-of-range";
    /**
     * Shared instance read for the type and code, so the private constructor runs only once.
     */
    private static final VTE11JqlFunctionIntegerOutOfRange M = new VTE11JqlFunctionIntegerOutOfRange();

    private VTE11JqlFunctionIntegerOutOfRange() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            String parameterName,
            int lowerBound,
            int upperBound) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName,
                        parameterName,
                        lowerBound,
                        upperBound
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
