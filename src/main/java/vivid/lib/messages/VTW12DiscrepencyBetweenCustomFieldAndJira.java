/*
 * Builds the coded warning that a custom field disagrees with Jira about an issue property, naming
 * the custom field, the issue and the property in the translated text.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW12DiscrepencyBetweenCustomFieldAndJira extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-12-discrepency-between-custom-field-and-jira";
    /**
     * Single private instance from which each built message takes its type and code.
     */
    private static final VTW12DiscrepencyBetweenCustomFieldAndJira M = new VTW12DiscrepencyBetweenCustomFieldAndJira();

    private VTW12DiscrepencyBetweenCustomFieldAndJira() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String customFieldName,
            String issue,
            String property) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        customFieldName,
                        issue,
                        property
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
