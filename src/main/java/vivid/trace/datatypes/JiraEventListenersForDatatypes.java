/*
 * Removes add-on data tied to Jira groups, projects, project roles and users when their deletion
 * events arrive. Each listener pulls the deleted entity's identifier as a string and passes it to
 * the access-control store, and for projects and users also to the object key-value store. User
 * deletion also clears that user's recently used and created trace configurations. The class is
 * exported as a LifecycleAware service and hands the EventPublisher to its lifecycle base class.
 */
package vivid.trace.datatypes;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.crowd.event.group.GroupDeletedEvent;
import com.atlassian.crowd.event.user.UserDeletedEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.ProjectDeletedEvent;
import com.atlassian.jira.event.role.ProjectRoleDeletedEvent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.trace.accesscontrols.AccessControls;
import vivid.trace.components.AbstractPluginLifecycle;
import vivid.trace.components.TraceConfigurationMRU;

// Our addon needs to participate on the JIRA events that
// are related to its use of Groups, Projects and Users.

@ExportAsService(LifecycleAware.class)
@Named
public class JiraEventListenersForDatatypes extends AbstractPluginLifecycle {
    private final AccessControls accessControls;
    private final ActiveObjects activeObjects;
    private final TraceConfigurations traceConfigurations;
    private final TraceConfigurationMRU traceConfigurationMRU;

    @Inject
    public JiraEventListenersForDatatypes(
            AccessControls accessControls,
            ActiveObjects activeObjects,
            EventPublisher eventPublisher,
            TraceConfigurations traceConfigurations,
            TraceConfigurationMRU traceConfigurationMRU) {
        super(eventPublisher);
        this.accessControls = accessControls;
        this.activeObjects = activeObjects;
        this.traceConfigurations = traceConfigurations;
        this.traceConfigurationMRU = traceConfigurationMRU;
    }

    @EventListener
    public void onGroupDeletedEvent(final GroupDeletedEvent groupDeletedEvent) {
        // Groups are matched by name under the "group" principal type.
        final String groupName = groupDeletedEvent.getGroupName();

        // Delete access control settings:
        accessControls.deletePrincipal("group", groupName);
    }

    @EventListener
    public void onProjectDeletedEvent(ProjectDeletedEvent projectDeletedEvent) {
        // The numeric project id becomes a string because access controls and key-values store
        // object ids as text; it must match the form used when they were saved.
        final String projectId = projectDeletedEvent.getId().toString();

        // Delete access control settings:
        accessControls.deleteObject("project", projectId);

        // Delete object key-values:
        ObjectKeyValue.deleteObject(activeObjects, "project", projectId);
    }

    @EventListener
    public void onProjectRoleDeletedEvent(ProjectRoleDeletedEvent projectRoleDeletedEvent) {
        // Only access-control principal entries are removed for a role; no key-values are deleted.
        final String projectRoleId = projectRoleDeletedEvent.getProjectRole().getId().toString();

        accessControls.deletePrincipal("project-role", projectRoleId);
    }

    @EventListener
    public void onUserDeletedEvent(UserDeletedEvent userDeletedEvent) {
        // The username is the single identifier used for all four cleanups: principal, key-value
        // object, recently used owner and configuration creator.
        final String username = userDeletedEvent.getUsername();

        // Delete access control settings:
        accessControls.deletePrincipal("user", username);

        // Delete object key-values:
        ObjectKeyValue.deleteObject(activeObjects, "user", username);

        // Recently used entries are cleared before the user's own configurations are erased.
        traceConfigurationMRU.deleteAllForUser(username);
        traceConfigurations.eraseCreatedByThisUser(username);
    }
}
