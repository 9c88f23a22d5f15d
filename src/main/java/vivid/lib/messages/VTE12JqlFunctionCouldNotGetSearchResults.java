/*
 * Builds the coded error reported when a JQL function's search fails, putting the function name,
 * the query text and the failure message into the translated template as its three arguments.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE12JqlFunctionCouldNotGetSearchResults extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-12-jql-function-search-exception";
    /**
     * Only this static instance exists; message() reads its type and code, and the template key is
     * referenced through the class name.
     */
    private static final VTE12JqlFunctionCouldNotGetSearchResults M = new VTE12JqlFunctionCouldNotGetSearchResults();

    private VTE12JqlFunctionCouldNotGetSearchResults() {}

    public static Message message(
            Option<I18nResolver> i18nResolverOption,
            String functionName,
            String jqlQuery,
            String message) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolverOption,
                        VTE12JqlFunctionCouldNotGetSearchResults.I18N_KEY,
                        functionName,
                        jqlQuery,
                        message
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
