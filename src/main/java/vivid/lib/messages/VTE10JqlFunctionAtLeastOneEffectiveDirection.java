/*
 * Builds the coded error telling a user that a JQL function parameter must leave at least one
 * effective direction, with the function name and the parameter name as arguments to the
 * translated text.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE10JqlFunctionAtLeastOneEffectiveDirection extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-10-jql-function-at-least-one-effective-direction";
    /**
     * Single private instance that supplies the message type and code for every message built
     * here.
     */
    private static final VTE10JqlFunctionAtLeastOneEffectiveDirection M = new VTE10JqlFunctionAtLeastOneEffectiveDirection();

    private VTE10JqlFunctionAtLeastOneEffectiveDirection() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            String parameterName) {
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
