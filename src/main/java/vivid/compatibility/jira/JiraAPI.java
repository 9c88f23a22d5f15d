/*
 * Runs a JQL query as the given user through Jira's search service and returns the matching issues
 * as one list, with no paging.
 */
package vivid.compatibility.jira;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.List;

public class JiraAPI {
    private JiraAPI() {}

    public static List<Issue> searchIssueResults(SearchService searchService, ApplicationUser searcher, Query query) throws SearchException {
        // The unlimited pager filter asks for every match at once, so a broad query puts all of
        // its issues in the returned list.
        SearchResults searchResults = searchService.search(searcher, query, PagerFilter.getUnlimitedFilter());
        return searchResults.getIssues();
    }
}
