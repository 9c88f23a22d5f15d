/*
 * Produces the coded warning that sub-tasks are deactivated, with a link to the sub-task
 * management administration page derived from the canonical base URL.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;

public class VTW9SubTasksDeactivated extends CodedMessage {

  private static final String I18N_KEY_ADMIN = "vivid.trace.warning.vtw-9-sub-tasks-admin-deactivated";

  private static final VTW9SubTasksDeactivated M = new VTW9SubTasksDeactivated();

  private VTW9SubTasksDeactivated() {
  }

  public static Message message(final Option<I18nResolver> i18nResolver,
                                final ApplicationProperties applicationProperties) {
    // UrlMode.CANONICAL uses the configured base URL rather than one derived from the current
    // request. "</a>" is a separate argument, so the translated sentence decides which text sits
    // inside the link.
    return (new Message.MessageBuilder(M.getMessageType(),
        I18n.getText(i18nResolver, I18N_KEY_ADMIN, Strings.htmlA(
            applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/secure/admin/subtasks/ManageSubTasks.jspa"), "</a>"))).code(
        M.getMessageCode()).build();
  }
}
