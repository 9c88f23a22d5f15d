// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Map;

/**
 * The declaration of an issue tab panel module, which renders the module's templates.
 */
public interface IssueTabPanelModuleDescriptor {
    /** Renders the module's resource of this name (e.g. "view") with the parameters. */
    String getHtml(String resourceName, Map<String, ?> startingParams);
}
