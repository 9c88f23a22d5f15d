/*
 * Builds the coded warning that issue linking is deactivated, embedding a link to the issue link
 * type administration page built from the application's canonical base URL.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;

public class VTW8IssueLinkingDeactivated extends CodedMessage {

  private static final String I18N_KEY_ADMIN = "vivid.trace.warning.vtw-8-issue-linking-admin-deactivated";

  private static final VTW8IssueLinkingDeactivated M = new VTW8IssueLinkingDeactivated();

  private VTW8IssueLinkingDeactivated() {
  }

  public static Message message(final Option<I18nResolver> i18nResolver,
                                final ApplicationProperties applicationProperties) {
    // The markup from Strings.htmlA and a literal "</a>" are passed as two separate arguments, so
    // the translation places its own link text between them. With base URL B the target is
    // B/secure/admin/ViewLinkTypes!default.jspa.
    return (new Message.MessageBuilder(M.getMessageType(),
        I18n.getText(i18nResolver, I18N_KEY_ADMIN, Strings.htmlA(
            applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/secure/admin/ViewLinkTypes!default.jspa"), "</a>"))).code(
        M.getMessageCode()).build();
  }
}
