/*
 * Builds the coded warning shown when the issue relation graph is cut off at its soft maximum
 * issue count, passing that limit into the localized text.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW6IssueCountSoftMaximumTruncation extends CodedMessage {

  private static final String I18N_KEY = "vivid.trace.warning.vtw-6-issue-relation-graph-issue-count-soft-maximum-truncation";

  private static final VTW6IssueCountSoftMaximumTruncation M = new VTW6IssueCountSoftMaximumTruncation();

  private VTW6IssueCountSoftMaximumTruncation() {
  }

  /**
   * The int goes to I18n.getText unchanged, so any number formatting is left to that method and to
   * the translation.
   */
  public static Message message(final Option<I18nResolver> i18nResolver, final int issueCountSoftMaximum) {
    return (new Message.MessageBuilder(M.getMessageType(),
        I18n.getText(i18nResolver, I18N_KEY, issueCountSoftMaximum))).code(
        M.getMessageCode()).build();
  }
}
