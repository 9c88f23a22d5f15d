/*
 * Adds the trace as a tab on the Jira issue view. showPanel decides visibility for each request
 * through IssueContextTraceDisplayFormatCondition, tagged with the issuetabpanel location; it is
 * the only code that uses the access-control component. getActions returns one action whose HTML
 * comes from the view template, with a context map built when getHtml runs. Each render therefore
 * reflects the current licensing, project configuration and user preferences.
 */
package vivid.trace.panels;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueAction;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueTabPanel2;
import com.atlassian.jira.plugin.issuetabpanel.GetActionsReply;
import com.atlassian.jira.plugin.issuetabpanel.GetActionsRequest;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.ShowPanelReply;
import com.atlassian.jira.plugin.issuetabpanel.ShowPanelRequest;

import java.util.Date;
import java.util.Map;

import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.components.UserPreferences;
import vivid.trace.conditions.IssueContextTraceDisplayFormatCondition;
import vivid.trace.contextproviders.IssueTraceContextProvider;
import vivid.trace.license.AddOnLicensing;

public class IssueTraceTabPanel extends AbstractIssueTabPanel2 {

  /**
   * Name of the template resource in the plugin descriptor that getHtml renders.
   */
  private static final String VELOCITY_TEMPLATE_RESOURCE_NAME = "view";

  private final AddOnLicensing addOnLicensing;
  private final AddOnPreconditions addOnPreconditions;
  private final Factory factory;
  private final ProjectConfigurations projectConfigurations;
  private final UserPreferences userPreferences;
  private final TraceVisibilityAccessControl traceVisibilityAccessControl;

  public IssueTraceTabPanel(
      AddOnLicensing addOnLicensing,
      AddOnPreconditions addOnPreconditions,
      Factory factory,
      ProjectConfigurations projectConfigurations,
      UserPreferences userPreferences,
      TraceVisibilityAccessControl traceVisibilityAccessControl) {
    this.addOnLicensing = addOnLicensing;
    this.addOnPreconditions = addOnPreconditions;
    this.factory = factory;
    this.projectConfigurations = projectConfigurations;
    this.userPreferences = userPreferences;
    this.traceVisibilityAccessControl = traceVisibilityAccessControl;
  }

  public GetActionsReply getActions(GetActionsRequest request) {
    return GetActionsReply.create(new IssueAction[] {
        new AbstractIssueAction(descriptor()) {

          public String getHtml() {
            final Issue issue = request.issue();
            final Map<String, Object> params = IssueTraceContextProvider.contextMap(
                addOnLicensing, factory, issue, addOnPreconditions, projectConfigurations, userPreferences);
            return descriptor.getHtml(VELOCITY_TEMPLATE_RESOURCE_NAME, params);
          }

          // Returns the time of the call, not the time of any issue event.
          public Date getTimePerformed() {
            return new Date();
          }

          // Keeps the trace out of the issue's All tab, so it renders only on its own tab.
          @Override
          public boolean isDisplayActionAllTab() {
            return false;
          }

          @Override
          protected void populateVelocityParams(Map params) {
            // nothing to populate
          }
        }
    });
  }

  public ShowPanelReply showPanel(ShowPanelRequest request) {
    // The answer depends on the issue's project rather than on the issue itself.
    return ShowPanelReply.create(
        IssueContextTraceDisplayFormatCondition.shouldShowIssueContextTrace(
            request.issue().getProjectObject(),
            "issuetabpanel",
            factory,
            projectConfigurations,
            traceVisibilityAccessControl));
  }

}
