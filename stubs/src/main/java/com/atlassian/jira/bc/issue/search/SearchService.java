// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

/**
 * Parses, validates, sanitises and runs JQL queries as a given user (null for anonymous).
 */
public interface SearchService {
    SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) throws SearchException;

    ParseResult parseQuery(ApplicationUser searcher, String query);

    MessageSet validateQuery(ApplicationUser searcher, Query query);

    /** Returns the query with the parts the searcher may not see rewritten, or the same query. */
    Query sanitiseSearchQuery(ApplicationUser searcher, Query query);

    String getJqlString(Query query);

    /**
     * The query parsed from a JQL text, or the parse errors.
     */
    final class ParseResult {
        private final Query query;
        private final MessageSet errors;

        public ParseResult(Query query, MessageSet errors) {
            this.query = query;
            this.errors = errors;
        }

        public Query getQuery() {
            return query;
        }

        public MessageSet getErrors() {
            return errors;
        }

        public boolean isValid() {
            return errors == null || !errors.hasAnyErrors();
        }
    }
}
