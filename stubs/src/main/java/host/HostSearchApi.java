// Stand-in for the host (Jira): the issue search of Jira's REST API.
package host;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * {@code GET /rest/api/2/search?jql=} as Jira answers it: the query is parsed and validated (which
 * runs each JQL function's {@code validate}) as the caller, then run. Parse and validation errors
 * answer 400 with {@code errorMessages} and {@code warningMessages}; otherwise the answer holds
 * the {@code issues} found (id and key), their {@code total} and the validation's
 * {@code warningMessages}. No paging.
 */
public class HostSearchApi extends HttpServlet {
    private final HostServices services;

    HostSearchApi(HostServices services) {
        this.services = services;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ApplicationUser user = services.authenticationContext.getLoggedInUser();
        SearchService search = (SearchService) services.services().get(SearchService.class);
        SearchService.ParseResult parsed = search.parseQuery(user, request.getParameter("jql"));
        MessageSet messages = parsed.isValid() ? search.validateQuery(user, parsed.getQuery()) : parsed.getErrors();
        Map<String, Object> body = new LinkedHashMap<>();
        if (messages.hasAnyErrors()) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            body.put("errorMessages", messages.getErrorMessages());
        } else {
            List<Map<String, Object>> issues = new ArrayList<>();
            try {
                for (Issue issue : search.search(user, parsed.getQuery(), PagerFilter.getUnlimitedFilter()).getIssues()) {
                    Map<String, Object> i = new LinkedHashMap<>();
                    i.put("id", String.valueOf(issue.getId()));
                    i.put("key", issue.getKey());
                    issues.add(i);
                }
            } catch (SearchException e) {
                throw new ServletException(e);
            }
            body.put("issues", issues);
            body.put("total", issues.size());
        }
        body.put("warningMessages", messages.getWarningMessages());
        response.setContentType("application/json;charset=UTF-8");
        new ObjectMapper().writeValue(response.getOutputStream(), body);
    }
}
