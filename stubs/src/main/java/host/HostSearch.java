// Stand-in for the host (Jira): JQL search; a placeholder until the search is written.
package host;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

/**
 * JQL parsing, validation, sanitising and search over the host's data. Not written yet: every
 * call throws UnsupportedOperationException.
 */
public class HostSearch implements SearchService, JqlQueryParser, JqlOperandResolver {
    private final HostServices host;

    public HostSearch(HostServices host) {
        this.host = host;
    }

    @Override
    public SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) {
        throw new UnsupportedOperationException("JQL search is not written yet");
    }

    @Override
    public ParseResult parseQuery(ApplicationUser searcher, String query) {
        throw new UnsupportedOperationException("JQL parsing is not written yet");
    }

    @Override
    public MessageSet validateQuery(ApplicationUser searcher, Query query) {
        throw new UnsupportedOperationException("JQL validation is not written yet");
    }

    @Override
    public Query sanitiseSearchQuery(ApplicationUser searcher, Query query) {
        throw new UnsupportedOperationException("JQL sanitising is not written yet");
    }

    @Override
    public String getJqlString(Query query) {
        throw new UnsupportedOperationException("JQL writing is not written yet");
    }

    @Override
    public Query parseQuery(String jqlQuery) {
        throw new UnsupportedOperationException("JQL parsing is not written yet");
    }
}
