// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Arrays;
import java.util.List;

/**
 * The actions a panel shows.
 */
public class GetActionsReply {
    private final List<IssueAction> actions;

    private GetActionsReply(List<IssueAction> actions) {
        this.actions = actions;
    }

    public static GetActionsReply create(IssueAction... actions) {
        return new GetActionsReply(Arrays.asList(actions));
    }

    public List<IssueAction> actions() {
        return actions;
    }
}
