package vivid.trace.jql;

import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import vivid.trace.components.ProjectConfigurations;

/**
 * The effective artifact type ids for issues of a project. With projectConfig they are narrowed to
 * the types the project enables, worked out once per project.
 */
public class MemoizedArtifactTypes {
	private final RelationsParameters parameters;
	private final ProjectConfigurations projectConfigurations;
	private final Map<Long, Collection<String>> byProjectId = new HashMap<>();

	public MemoizedArtifactTypes( final RelationsParameters parameters, final ProjectConfigurations projectConfigurations ) {
		this.parameters = parameters;
		this.projectConfigurations = projectConfigurations;
	}

	public Collection<String> get( final Project project ) {
		if( !parameters.isProjectConfig() ) {
			return parameters.getEffectiveArtifactTypes();
		}
		return byProjectId.computeIfAbsent( project.getId(), id -> {
			final Set<String> artifactTypes = new HashSet<>( parameters.getEffectiveArtifactTypes() );
			artifactTypes.retainAll( projectConfigurations.getEnabledArtifactTypeIds( project ) );
			return artifactTypes;
		} );
	}
}
