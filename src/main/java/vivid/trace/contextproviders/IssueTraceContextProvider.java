/*
 * Builds the Velocity context for an issue's trace panel. The host calls init with the module's
 * parameters, then calls getContextMap for each render. getContextMap pulls the Issue from the
 * "issue" context entry. It asks the static contextMap for trace parameters from TraceComponents
 * plus issue-specific flags, and overlays them onto the module parameters.
 */
package vivid.trace.contextproviders;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.web.ContextProvider;

import io.vavr.collection.HashMap;

import java.util.Map;

import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.UserPreferences;
import vivid.trace.license.AddOnLicensing;

public class IssueTraceContextProvider implements ContextProvider
{
    private static final String ISSUE_CONTEXT_KEY = "issue";

    private final AddOnLicensing addOnLicensing;
    private final AddOnPreconditions addOnPreconditions;
    private final Factory factory;
    private final ProjectConfigurations projectConfigurations;
    private final UserPreferences userPreferences;
    /**
     * Set by init and read by getContextMap, so init must run first.
     */
    private Map<String, String> additionalParams;

    public IssueTraceContextProvider
        (AddOnLicensing addOnLicensing
        ,AddOnPreconditions addOnPreconditions
        ,Factory factory
        ,ProjectConfigurations projectConfigurations
        ,UserPreferences userPreferences
        )
    {
        this.addOnLicensing = addOnLicensing;
        this.addOnPreconditions = addOnPreconditions;
        this.factory = factory;
        this.projectConfigurations = projectConfigurations;
        this.userPreferences = userPreferences;
    }

    @Override
    public void init(Map<String, String> params)
    {
        this.additionalParams = params;
    }

    @Override
    public Map<String, Object> getContextMap(Map<String, Object> context)
    {
        Issue issue = (Issue) context.get(ISSUE_CONTEXT_KEY);
        // Vavr's merge keeps this map's value when a key collides, so a module parameter overrides
        // a computed entry of the same name.
        return HashMap.<String, Object>ofAll(additionalParams)
            .merge(
                HashMap.ofAll(
                    contextMap(addOnLicensing, factory, issue, addOnPreconditions, projectConfigurations, userPreferences)
                )
            )
            .toJavaMap();
    }

    public static Map<String, Object> contextMap
        (AddOnLicensing addOnLicensing
        ,Factory factory
        ,Issue issue
        ,AddOnPreconditions addOnPreconditions
        ,ProjectConfigurations projectConfigurations
        ,UserPreferences userPreferences
        )
    {
        // The issue must be non-null; its project feeds both the trace parameters and the
        // project's configured display format.
        Project project = issue.getProjectObject();
        // Each put replaces any key of the same name returned by inContextVelocityParams. The
        // flags are string values, and labelOrphans is "false" here while the project view sets
        // "true".
        return HashMap
            .ofAll(
                TraceComponents.inContextVelocityParams(
                    issue.getKey()
                    ,project
                    ,addOnLicensing
                    ,addOnPreconditions
                    ,factory
                    ,userPreferences
                )
            )
            .put("currentIssueKey", issue.getKey())
            .put("isIssueContext","true")
            .put("issue-context-trace-display-format", projectConfigurations.getIssueContextTraceDisplayFormat(project))
            .put("labelOrphans", "false")
            .toJavaMap();
    }
}
