package vivid.trace.jira.servlets;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.control.Option;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vivid.polypara.annotation.Constant;

/**
 * Maps requests under a stable base URL onto resource URLs: sub-paths are
 * forwarded to the resource base URL, and the stable base URL itself is
 * redirected to the default document.
 *
 */
public class StableUrlFilter implements Filter {

    @Constant
    private static final String
            DEFAULT_DOCUMENT_PATH_PARAMETER_KEY = "default-document-path",
            RESOURCE_BASE_URL_PARAMETER_KEY = "resource-url-base",
            STABLE_URL_BASE = "stable-url-base";

    /**
     * These stay none until init. requestSubPath calls get() on them, so the init-params a request
     * uses must be configured.
     */
    private Option<String>
            defaultDocumentPath = Option.none(),
            resourceBaseUrl = Option.none(),
            stableBaseUrl = Option.none();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        defaultDocumentPath = Option.of(filterConfig.getInitParameter(DEFAULT_DOCUMENT_PATH_PARAMETER_KEY));
        resourceBaseUrl = Option.of(filterConfig.getInitParameter(RESOURCE_BASE_URL_PARAMETER_KEY));
        stableBaseUrl = Option.of(filterConfig.getInitParameter(STABLE_URL_BASE));
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Non-HTTP requests pass through unchanged, since forwarding and redirecting need the HTTP
        // types.
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            doFilter((HttpServletRequest)request, (HttpServletResponse)response, chain);
        } else {
            chain.doFilter(request, response);
        }
    }

    /** doFilter implementation */
    private void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // Perform URL rewriting
        final Option<Tuple2<String, Boolean>> nature = requestSubPath(request);

        if (nature.isEmpty()) {
            // no need for URL forwarding for this request.
            chain.doFilter(request, response);
            return;
        }

        final String url = nature.get()._1;
        final boolean isRedirect = nature.get()._2;
        // The redirect target carries the context path, but the forward path is context-relative,
        // so resourceBaseUrl must not include the context path.
        if (isRedirect) {
            response.sendRedirect(url);
        } else {
            request
                    .getRequestDispatcher(url)
                    .forward(request, response);
        }
    }

    /**
     * Translates a request path under the stable base URL. The first part of
     * the returned Tuple2 is the target URL. The second part tells the calling
     * method whether to redirect (true) or forward (false) to it.
     *
     * The returned option is empty when the request is outside the stable base URL.
     */
    private Option<Tuple2<String, Boolean>> requestSubPath(HttpServletRequest request) {
        final String reqPath = request.getServletPath();

        if (!reqPath.startsWith(stableBaseUrl.get())) {
            // A request outside the stable url directory was encountered.
            return Option.<Tuple2<String, Boolean>>none();
        }

        final String resourceSubPath = reqPath.substring(stableBaseUrl.get().length());
        // Example with context /jira, base /docs and default /index.html: /docs/ redirects to
        // /jira/docs/index.html, while /docs/a.css forwards to resourceBaseUrl plus /a.css.
        if(resourceSubPath.length() <= 0 || "/".equals(resourceSubPath)){
            // Redirect to the default document when the URL refers to the stable
            // base URL directory itself and not a static resource
            return Option.of(Tuple.of(
                    request.getContextPath() + stableBaseUrl.get() + defaultDocumentPath.get(),
                    true));
        }else{
            return Option.of(Tuple.of(
                    resourceBaseUrl.get() + resourceSubPath,
                    false));
        }
    }

    @Override
    public void destroy() {
    }
}
