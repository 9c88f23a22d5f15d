// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.issuetabpanel;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of issue actions rendered from the panel's "view" template.
 */
public abstract class AbstractIssueAction implements IssueAction {
    protected final IssueTabPanelModuleDescriptor descriptor;

    public AbstractIssueAction(IssueTabPanelModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String getHtml() {
        final Map<String, Object> params = new HashMap<>();
        populateVelocityParams(params);
        return descriptor.getHtml("view", params);
    }

    @Override
    public boolean isDisplayActionAllTab() {
        return true;
    }

    protected abstract void populateVelocityParams(Map params);
}
