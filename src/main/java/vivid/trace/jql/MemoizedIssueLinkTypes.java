package vivid.trace.jql;

import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import vivid.trace.components.ProjectConfigurations;

/**
 * The effective issue link type ids for links of a project's issues. With projectConfig they are
 * narrowed to the link types the project enables, worked out once per project.
 */
public class MemoizedIssueLinkTypes {
	private final RelationsParameters parameters;
	private final ProjectConfigurations projectConfigurations;
	private final Map<Long, Collection<Long>> byProjectId = new HashMap<>();

	public MemoizedIssueLinkTypes( final RelationsParameters parameters, final ProjectConfigurations projectConfigurations ) {
		this.parameters = parameters;
		this.projectConfigurations = projectConfigurations;
	}

	public Collection<Long> get( final Project project ) {
		if( !parameters.isProjectConfig() ) {
			return parameters.getEffectiveIssueLinkTypes();
		}
		return byProjectId.computeIfAbsent( project.getId(), id -> {
			// The project configuration keeps link type ids as text.
			final Set<Long> enabled = new HashSet<>();
			for( String issueLinkTypeId : projectConfigurations.getEnabledIssueLinkTypeIds( project ) ) {
				enabled.add( Long.valueOf( issueLinkTypeId ) );
			}
			final Set<Long> issueLinkTypes = new HashSet<>( parameters.getEffectiveIssueLinkTypes() );
			issueLinkTypes.retainAll( enabled );
			return issueLinkTypes;
		} );
	}
}
