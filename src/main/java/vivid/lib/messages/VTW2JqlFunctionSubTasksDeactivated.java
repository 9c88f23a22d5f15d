/*
 * Builds the localized warning about a JQL function whose sub-task handling is deactivated,
 * putting the function name into the translation and tagging it with the type and code read from
 * the class's single instance.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW2JqlFunctionSubTasksDeactivated extends CodedMessage {

  private static final String I18N_KEY = "vivid.trace.warning.vtw-2-jql-function-sub-tasks-deactivated";

  /**
   * The only instance; the static factory reads the message type and code that this class inherits
   * from CodedMessage.
   */
  private static final VTW2JqlFunctionSubTasksDeactivated M = new VTW2JqlFunctionSubTasksDeactivated();

  /**
   * Private, so M stays the only instance.
   */
  private VTW2JqlFunctionSubTasksDeactivated() {
  }

  public static Message message(final Option<I18nResolver> i18nResolver, final String functionName) {
    return (new Message.MessageBuilder(M.getMessageType(),
        I18n.getText(i18nResolver, I18N_KEY, functionName))).code(
        M.getMessageCode()).build();
  }
}
