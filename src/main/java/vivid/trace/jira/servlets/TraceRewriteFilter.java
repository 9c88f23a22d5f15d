package vivid.trace.jira.servlets;

import com.atlassian.core.filters.AbstractHttpFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards requests to the trace page servlet, so that it can be reached
 * through a URL other than the servlet mapping itself.
 *
 */
public class TraceRewriteFilter extends AbstractHttpFilter {
    private static final String FORWARD_URL = "/plugins/servlet/vivid.trace/trace";

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterchain)
            throws IOException, ServletException {
        // Forwards every request this filter is mapped to without calling the chain, so later
        // filters do not run. The target path is context-relative.
        request.getRequestDispatcher(FORWARD_URL).forward(request, response);
    }
}
