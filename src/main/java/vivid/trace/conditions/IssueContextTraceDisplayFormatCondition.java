package vivid.trace.conditions;

import com.atlassian.jira.project.Project;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import java.util.Map;
import java.util.Objects;

import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.data.IssueContextTraceDisplayFormat;

/**
 * Display the issue web panel only if the project's effective issue-context trace display format
 * is the web panel, and the project's trace visibility admits the logged-in user. The issue tab
 * panel makes the same decision for its own format.
 */
public class IssueContextTraceDisplayFormatCondition implements Condition
{
    private final Factory factory;
    private final ProjectConfigurations projectConfigurations;
    private final TraceVisibilityAccessControl traceVisibilityAccessControl;

    public IssueContextTraceDisplayFormatCondition
        (Factory factory
            ,ProjectConfigurations projectConfigurations
            ,TraceVisibilityAccessControl traceVisibilityAccessControl
        )
    {
        this.factory = Objects.requireNonNull(factory);
        this.projectConfigurations = Objects.requireNonNull(projectConfigurations);
        this.traceVisibilityAccessControl = Objects.requireNonNull(traceVisibilityAccessControl);
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException
    {
        // No parameters.
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context)
    {
        // The context must hold the issue's Project under "project".
        return shouldShowIssueContextTrace(
            (Project) context.get(Static.PROJECT_CONTEXT_KEY),
            IssueContextTraceDisplayFormat.ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_WEB_PANEL,
            factory,
            projectConfigurations,
            traceVisibilityAccessControl);
    }

    /**
     * True when displayFormat is the project's computed format (the project's own value, else the
     * add-on's) and the logged-in user, who may be anonymous, can see traces in the project.
     */
    public static boolean shouldShowIssueContextTrace
        (Project project
            ,String displayFormat
            ,Factory factory
            ,ProjectConfigurations projectConfigurations
            ,TraceVisibilityAccessControl traceVisibilityAccessControl
        )
    {
        return displayFormat.equals(projectConfigurations.getComputedIssueContextTraceDisplayFormat(project))
            && traceVisibilityAccessControl.isVisibleToUser(
                project,
                factory.jiraAuthenticationContext.getLoggedInUser(),
                factory);
    }
}
