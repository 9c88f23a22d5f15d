// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Date;

/**
 * One entry shown in an issue tab panel.
 */
public interface IssueAction {
    String getHtml();

    Date getTimePerformed();

    /** Whether the entry also shows in the "All" tab. */
    boolean isDisplayActionAllTab();
}
