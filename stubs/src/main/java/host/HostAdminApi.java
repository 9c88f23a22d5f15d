// Stand-in for the host (Jira): its REST calls that delete projects, users, groups and project roles.
package host;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * {@code DELETE /rest/api/2/project/{key}}, {@code /user?username=}, {@code /group?groupname=} and
 * {@code /role/{id}}, for Jira system administrators (401 anonymous, 403 others): 404 for an unknown
 * object, else the host deletes it, publishes Jira's deletion event and answers 204.
 */
public class HostAdminApi extends HttpServlet {
    private final HostServices services;

    private HostAdminApi(HostServices services) {
        this.services = services;
    }

    /** Serves the deletion calls on the host's context. */
    static void mount(ServletContextHandler context, HostServices services) {
        ServletHolder holder = new ServletHolder(new HostAdminApi(services));
        for (String path : new String[] {"/rest/api/2/project/*", "/rest/api/2/user", "/rest/api/2/group", "/rest/api/2/role/*"}) {
            context.addServlet(holder, path);
        }
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ApplicationUser user = services.authenticationContext.getLoggedInUser();
        GlobalPermissionManager permissions = (GlobalPermissionManager) services.services().get(GlobalPermissionManager.class);
        if (user == null) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        // Every call here needs SYSTEM_ADMIN, while Jira also lets holders of the ADMINISTER
        // permission delete projects, groups and project roles.
        if (!permissions.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user)) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        HostData data = services.data();
        String id = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        String name;
        switch (request.getServletPath()) {
            case "/rest/api/2/project":
                if (data.project(id) == null) break;
                services.deleteProject(id);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            case "/rest/api/2/user":
                name = request.getParameter("username");
                if (name == null || data.user(name) == null) break;
                services.deleteUser(name);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            case "/rest/api/2/group":
                name = request.getParameter("groupname");
                if (name == null || data.group(name) == null) break;
                services.deleteGroup(name);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            case "/rest/api/2/role":
                if (!id.matches("\\d{1,18}") || data.role(Long.parseLong(id)) == null) break;
                services.deleteProjectRole(Long.parseLong(id));
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
        }
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
}
