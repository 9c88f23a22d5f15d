/*
 * Creates the coded warning for a JQL function that was given issue link types without a
 * direction, listing in the localized text the directions that applied instead.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.stream.Collectors;

import vivid.lib.I18n;
import vivid.trace.customfield.Direction;

public class VTW5JqlFunctionIssueLinkTypesWithoutDirection extends CodedMessage {

  private static final String I18N_KEY = "vivid.trace.warning.vtw-5-jql-function-issue-link-types-without-direction";

  private static final VTW5JqlFunctionIssueLinkTypesWithoutDirection M = new VTW5JqlFunctionIssueLinkTypesWithoutDirection();

  private VTW5JqlFunctionIssueLinkTypesWithoutDirection() {
  }

  public static Message message(final Option<I18nResolver> i18nResolver, final String functionName,
                                final Collection<Direction> effectiveDirections) {
    // Directions are joined with ", " in the collection's iteration order, so two directions
    // become "X, Y" from their toString values and an empty collection yields an empty string. The
    // function name fills the first placeholder and the joined list fills the second.
    return new Message.MessageBuilder(M.getMessageType(),
        I18n.getText(i18nResolver, I18N_KEY, functionName, effectiveDirections.stream()
            .map(Direction::toString).collect(Collectors.joining(", "))))
        .code(M.getMessageCode()).build();
  }
}
