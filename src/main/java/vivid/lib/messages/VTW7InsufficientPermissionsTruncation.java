/*
 * Produces the coded warning that results were truncated because of insufficient permissions. The
 * localized text takes no arguments.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW7InsufficientPermissionsTruncation extends CodedMessage {

  private static final String I18N_KEY = "vivid.trace.warning.vtw-7-insufficient-permissions-truncation";

  private static final VTW7InsufficientPermissionsTruncation M = new VTW7InsufficientPermissionsTruncation();

  private VTW7InsufficientPermissionsTruncation() {
  }

  /**
   * Takes only the resolver because the translation has no placeholders. The type and code still
   * come from the singleton M.
   */
  public static Message message(final Option<I18nResolver> i18nResolver) {
    return (new Message.MessageBuilder(M.getMessageType(),
        I18n.getText(i18nResolver, I18N_KEY))).code(
        M.getMessageCode()).build();
  }
}
