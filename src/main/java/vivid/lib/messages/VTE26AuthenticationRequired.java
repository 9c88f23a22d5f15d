/*
 * Builds the coded error asking a user to log in, wrapping translated text around a link to the
 * configured login URL.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.seraph.config.SecurityConfigFactory;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;

public class VTE26AuthenticationRequired extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-26-authentication-required";
    private static final VTE26AuthenticationRequired M = new VTE26AuthenticationRequired();

    private VTE26AuthenticationRequired() {}

    public static Message message(
            Option<I18nResolver> i18nResolver) {
        // The login URL is read from the security configuration on every call, then wrapped by
        // Strings.htmlA and followed by a closing tag to form the template's two arguments.
        String uri = SecurityConfigFactory.getInstance().getLoginURL();
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        Strings.htmlA(uri),
                        "</a>"
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
