/*
 * Produces the coded warning for a JQL function that found no seed issues. The function name is
 * substituted into the localized text, and the type and code come from the private singleton.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW4JqlFunctionNoSeedIssues extends CodedMessage {

  private static final String I18N_KEY = "vivid.trace.warning.vtw-4-jql-function-no-seed-issues-found";

  private static final VTW4JqlFunctionNoSeedIssues M = new VTW4JqlFunctionNoSeedIssues();

  private VTW4JqlFunctionNoSeedIssues() {
  }

  /**
   * The function name fills the translation's first placeholder. The builder chain matches the
   * other VTW factories: type and text first, then the code, then build.
   */
  public static Message message(final Option<I18nResolver> i18nResolver, final String functionName) {
    return new Message.MessageBuilder(M.getMessageType(),
        I18n.getText(i18nResolver, I18N_KEY, functionName)).code(
        M.getMessageCode()).build();
  }
}
