/*
 * Builds the coded warning that a JQL function found no effective issue link types for the given
 * directions, listing those directions in the translated text.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.stream.Collectors;

import vivid.lib.I18n;
import vivid.trace.customfield.Direction;

public class VTW16NoEffectiveIssueLinkTypes extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-16-jql-function-no-effective-issue-link-types";
    private static final VTW16NoEffectiveIssueLinkTypes M = new VTW16NoEffectiveIssueLinkTypes();

    private VTW16NoEffectiveIssueLinkTypes() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            String functionName,
            Collection<Direction> effectiveDirections) {
        // Directions are joined with a comma and a space using each one's toString, in the
        // collection's iteration order; an empty collection gives an empty string.
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        functionName,
                        effectiveDirections
                                .stream()
                                .map(Direction::toString)
                                .collect(Collectors.joining(", "))
                )
        )
                .code(M.getMessageCode())
                .build();
    }
}
