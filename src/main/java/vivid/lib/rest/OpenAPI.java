/*
 * Holds string constants naming security requirements for Confluence and Jira permission levels;
 * the private constructor blocks instantiation.
 */
package vivid.lib.rest;

public class OpenAPI {
  public static final String SECURITY_REQUIREMENT_CONFLUENCE_ADMINISTRATOR = "confluence-administrator";

  public static final String SECURITY_REQUIREMENT_JIRA_ADMINISTER_PROJECT = "jira-administer-project";

  public static final String SECURITY_REQUIREMENT_JIRA_BROWSE_PROJECT = "jira-browse-project";

  public static final String SECURITY_REQUIREMENT_JIRA_SYSTEM_ADMINISTRATOR = "jira-system-administrator";

  private OpenAPI() {
  }

}
