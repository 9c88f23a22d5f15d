/*
 * Builds the VTE22 error message from the translated text with contrast as its one argument,
 * tagged with the code "VTE22" and the ERROR type that CodedMessage reads from the class name.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * Error for a license whose maintenance ended before this release of the add-on. contrast compares
 * the dates.
 */
public class VTE22LicenseIncompatibleVersion extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-22-license-incompatible-version";
    /**
     * The one instance exists only to supply that code and type to message.
     */
    private static final VTE22LicenseIncompatibleVersion M = new VTE22LicenseIncompatibleVersion();

    private VTE22LicenseIncompatibleVersion() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String contrast) {
        // Without a resolver the text is the key followed by the bracketed contrast, e.g.
        // "vivid.trace.error.vte-22-license-incompatible-version [x]".
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        contrast
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
