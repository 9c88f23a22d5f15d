// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.jql.query;

import com.atlassian.jira.user.ApplicationUser;

/**
 * Who a query is being run for.
 */
public interface QueryCreationContext {
    /** The searcher, or null for anonymous. */
    ApplicationUser getApplicationUser();
}
