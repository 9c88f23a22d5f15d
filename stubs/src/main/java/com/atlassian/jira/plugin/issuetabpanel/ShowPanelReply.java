// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.issuetabpanel;

/**
 * Whether a panel shows.
 */
public class ShowPanelReply {
    private final boolean show;

    private ShowPanelReply(boolean show) {
        this.show = show;
    }

    public static ShowPanelReply create(boolean show) {
        return new ShowPanelReply(show);
    }

    public boolean isShow() {
        return show;
    }
}
