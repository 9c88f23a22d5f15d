/*
 * Builds the coded error for a JQL function that was given no seed issues to start from, with the
 * function name as the template's only argument.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE13JqlFunctionRequiresSeedIssues extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-13-jql-function-requires-seed-issues";
    /**
     * Private singleton whose getMessageType and getMessageCode fill the builder on each call.
     */
    private static final VTE13JqlFunctionRequiresSeedIssues M = new VTE13JqlFunctionRequiresSeedIssues();

    private VTE13JqlFunctionRequiresSeedIssues() {}

    public static Message message(
            Option<I18nResolver> i18nResolverOption,
            String functionName) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolverOption,
                        VTE13JqlFunctionRequiresSeedIssues.I18N_KEY,
                        functionName
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
