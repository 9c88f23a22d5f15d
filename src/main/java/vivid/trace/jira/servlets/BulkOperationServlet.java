package vivid.trace.jira.servlets;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Option;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that handles jira bulk operations triggered on the graph query page.
 * When a bulk operation is triggered on the graph query page the jql query for the graph
 * is taken and stored in the session under jira.issue.navigator.search.request. This is the way
 * the bulk edit transfers the jql query to the next screen. After the request is stored, the call
 * is redirected to the default bulk edit URL. The bulk edit code will then read out the query
 * from the session and display the result of the query.
 *
 */
public class BulkOperationServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final String JQL_QUERY_PARAMETER_KEY = "jqlQuery";
    
    private final JqlQueryParser jqlQueryParser;

    public BulkOperationServlet(@ComponentImport JqlQueryParser jqlQueryParser) {
        this.jqlQueryParser = jqlQueryParser;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession();

        if (session != null) {
            String jqlQuery = request.getParameter(JQL_QUERY_PARAMETER_KEY);


            // Without a jqlQuery parameter the session attribute is left as it is, and the
            // redirect below still happens.
            if (jqlQuery != null) {
                setJqlQueryAsSearchRequestInSession(jqlQuery, session);
            }
        }

        // Redirects in every case, whether or not a query was stored.
        response.sendRedirect(request.getContextPath() + "/secure/views/bulkedit/BulkEdit1!default.jspa?reset=true");
    }

    private void setJqlQueryAsSearchRequestInSession(String jqlQuery, HttpSession session) {
        Option<SearchRequest> searchRequestOption = createSearchRequest(jqlQuery);
        
        if (searchRequestOption.isDefined()) {
            // This attribute name is the key under which bulk edit reads the query, as the class
            // comment explains. Under any other name the query would not be picked up.
            session.setAttribute("jira.issue.navigator.search.request", searchRequestOption.get());
        }
    }
    
    /**
     * A parse error becomes Option.none(), so a bad query never reaches the session and never
     * fails the request.
     */
    private Option<SearchRequest> createSearchRequest(String jqlQuery) {
        try {
            return Option.of(new SearchRequest(jqlQueryParser.parseQuery(jqlQuery)));
        }
        catch (JqlParseException e) {
            return Option.none();
        }
    }
}
