// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

/**
 * An unsaved search, as the issue navigator and bulk edit keep it in the session.
 */
public class SearchRequest {
    private final Query query;

    public SearchRequest(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }
}
