package vivid.trace.jira.servlets;

import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.sal.api.auth.LoginUriProvider;

import io.vavr.control.Option;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vivid.lib.Primitives;
import vivid.lib.Strings;
import vivid.lib.jira.Jira;
import vivid.trace.components.Factory;

public class Static {

    private Static(){}

    /** Return the first element in the path info string. */
    static Option<String> firstPathInfoElement(HttpServletRequest request){
        final String pathInfo = request.getPathInfo();
        if(pathInfo == null)
            return Option.none();
        final Path paths = Paths.get(request.getPathInfo());
        final Iterator<Path> i = paths.iterator();
        return i.hasNext() ? Option.of(i.next().toString()) : Option.none();
    }

    /** Get the uri to the servlet page. This is different than the path named in
     * the browser in the case where a URL rewriting servlet filter forwarded
     * this request to a page servlet. */
    private static String getForwardedServletPath(HttpServletRequest request) {
        // The container sets this attribute on a forwarded request. It holds the servlet path the
        // client used before the forward.
        Object uriObj = request.getAttribute("javax.servlet.forward.servlet_path");
        if (uriObj instanceof String) {
            String uri = (String) uriObj;
            if (!Strings.isBlank(uri)) {
                // The path info after the servlet path belongs to the requested page too.
                Object pathInfo = request.getAttribute("javax.servlet.forward.path_info");
                return pathInfo instanceof String ? uri + pathInfo : uri;
            }
        }
        return null;
    }

    /**
     * Prefers the pre-forward servlet path so the login return URL matches what the user
     * requested. That path is relative, whereas getRequestURL is absolute.
     */
    private static URI getUri(HttpServletRequest request) {
        // create full url
        StringBuilder builder = new StringBuilder();
        //try to determine the "prettiest" uri to use
        builder.append(Primitives.coalesce(getForwardedServletPath(request), request.getRequestURL()));
        if (request.getQueryString() != null) {
            builder.append("?");
            builder.append(request.getQueryString());
        }
        return URI.create(builder.toString());
    }

    /** Redirect to the user login page */
    static void redirectToLogin(LoginUriProvider loginUriProvider, HttpServletRequest request, HttpServletResponse response) throws IOException{
        response.sendRedirect(loginUriProvider.getLoginUri(getUri(request)).toASCIIString());
    }

    /** Render a Velocity template as html into the servlet response. */
    static void renderVelocityTemplateToServletResponse(
            HttpServletResponse response,
            Map<String,Object> velocityParams,
            String velocityTemplateFilename,
            Factory f) throws IOException{
        // The content type must be set before getWriter so the writer uses UTF-8.
        response.setContentType("text/html;charset=utf-8");

        VelocityTemplatingEngine.RenderRequest renderRequest =
                f.velocityTemplatingEngine
                .render(TemplateSources.file(velocityTemplateFilename))
                .applying(velocityParams);

        final String responseHtml = renderRequest.asHtml();
        response.getWriter().print(responseHtml);
    }

    /** Return true only if the user is JIRA system administrator and WebSudo is ok.
     * Otherwise, redirect the user to the login page or WebSudo page and return false. */
    static boolean requireJiraSystemAdministratorsPermission(HttpServletRequest request, HttpServletResponse response, Factory f) throws IOException{
        final boolean hasJiraSystemAdministratorsPermission =
                Jira.hasJiraSystemAdministratorsPermission(f.globalPermissionManager, f.jiraAuthenticationContext.getLoggedInUser());

        if(!hasJiraSystemAdministratorsPermission){
            redirectToLogin(f.loginUriProvider, request, response);
            return false;
        }

        // Announce the WebSudo request; any failure here is ignored
        try{f.webSudoManager.willExecuteWebSudoRequest(request);            }catch(Exception e){}

        // Returns false whenever the permission is lacking or WebSudo is not yet satisfied.
        // Returning true requires both.
        if(!f.webSudoManager.canExecuteRequest(request)){
            f.webSudoManager.enforceWebSudoProtection(request, response);
            return false;
        }
        return hasJiraSystemAdministratorsPermission;
    }
}
