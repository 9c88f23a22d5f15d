/*
 * Builds the coded warning that issue linking is deactivated when a JQL function runs, naming the
 * function in the translated text.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW1JqlFunctionIssueLinkingDeactivated extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-1-jql-function-issue-linking-deactivated";
    /**
     * Private singleton whose type and code are attached to every message built here.
     */
    private static final VTW1JqlFunctionIssueLinkingDeactivated M = new VTW1JqlFunctionIssueLinkingDeactivated();

    private VTW1JqlFunctionIssueLinkingDeactivated() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName) {
        // The function name is the template's only argument.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
