// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.issuetabpanel;

/**
 * Base of issue tab panels. The host calls {@link #init} with the module descriptor, then
 * {@link #showPanel} and, when shown, {@link #getActions}.
 */
public abstract class AbstractIssueTabPanel2 {
    private IssueTabPanelModuleDescriptor descriptor;

    public void init(IssueTabPanelModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    protected IssueTabPanelModuleDescriptor descriptor() {
        return descriptor;
    }

    public abstract ShowPanelReply showPanel(ShowPanelRequest request);

    public abstract GetActionsReply getActions(GetActionsRequest request);
}
