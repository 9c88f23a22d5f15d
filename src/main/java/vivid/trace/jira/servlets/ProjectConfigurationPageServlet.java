/*
 * Serves a project's configuration page, taking the project key from the first path-info element.
 * When the access-permission init parameter is project-administrator, it rejects missing or
 * unknown keys with an unknown-object message. It sends users who lack the administer-projects
 * permission to login, then defers to the base class check. When the key resolves to a project,
 * the template parameters gain that project's id, key and name.
 */
package vivid.trace.jira.servlets;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.lib.servlets.Servlets;
import vivid.trace.components.Factory;

public class ProjectConfigurationPageServlet extends PageServlet {

    public ProjectConfigurationPageServlet(Factory factory) {
        super(factory);
    }

    private void reportVTE20UnknownProject(HttpServletResponse response, Option<String> projectKey, Factory f) throws IOException{
        Servlets.renderMessagesToServletResponse(response, MessageSet.of(
            VTE20UnknownObject.message(
                f.i18nResolverOption,
                "vivid.trace.phrase.project-key",
                projectKey.getOrElse("(EMPTY PROJECT KEY)"))));
    }

    @Override
    boolean enforceAccessPermission(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Any other permission value skips straight to the base check, so
        // jira-system-administrator still goes through the WebSudo path there.
        if(accessPermission.get() == AccessPermission.PROJECT_ADMINISTRATOR){
            // project administrator permission check
            final Option<String> projectKey = Static.firstPathInfoElement(request);
            // Path info such as "/ABC/settings" yields the key ABC; a request with no path info
            // yields none.
            if(projectKey.isEmpty()){
                reportVTE20UnknownProject(response, projectKey, f);
                return false;
            }

            final Project project = f.projectManager.getProjectObjByKey(projectKey.get());
            if(project == null){
                reportVTE20UnknownProject(response, projectKey, f);
                return false;
            }else if(!f.permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project, f.jiraAuthenticationContext.getLoggedInUser())){
                // Users without permission are sent to login rather than shown a message;
                // returning false tells doGet the response is already written.
                Static.redirectToLogin(f.loginUriProvider, request, response);
                return false;
            }
        }

        return super.enforceAccessPermission(request, response);
    }

    /** Extends base class method to expand the project context. */
    @Override
    protected HashMap<String, Object> velocityParams(HttpServletRequest request){
        HashMap<String, Object> params = super.velocityParams(request);
        Option<String> projectKey = Static.firstPathInfoElement(request);
        // A missing or unknown key leaves the base parameters unchanged, so the page still renders
        // without project entries when no project-administrator check rejected it.
        if(projectKey.isDefined()){
            final Project project = f.projectManager.getProjectObjByKey(projectKey.get());
            if(project != null){
                // Each put returns a new immutable map, so the chained result must be the value
                // returned.
                return params
                        .put("vt-project-id", project.getId())
                        .put("vt-project-key", project.getKey())
                        .put("vt-project-name", project.getName());
            }
        }

        return params;
    }
}
