package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * Error for a license key that cannot be read or whose signature does not check out. technicalInfo
 * says which.
 */
public class VTE21LicenseFormat extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.error.vte-21-license-format";
    private static final VTE21LicenseFormat M = new VTE21LicenseFormat();

    private VTE21LicenseFormat() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String technicalInfo) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        technicalInfo
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
