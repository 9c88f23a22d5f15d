/*
 * Product names kept as fixed text and never passed through translation.
 */
package vivid.lib;

public class NoI18n {
    public static final String CONFLUENCE_PRODUCT_NAME = "Confluence";
    public static final String JIRA_PRODUCT_NAME = "Jira";

    private NoI18n() {}
}
