/*
 * Treats a Jira project role as a principal whose id is the role's numeric id in string form.
 * isEqual checks membership in the role for the context's project only, whereas ACLAlgorithm uses
 * projectRoleForId and then checks the role across all projects. nameFor needs a Factory to look
 * up the role's name and otherwise yields none, and provideData lists every role as id/name/type
 * maps under this principal's key.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.security.roles.ProjectRole;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import vivid.polypara.annotation.Constant;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;

public class ProjectRoleACPrincipal implements ACPrincipal, Providers.Provider<Factory> {
	@Constant public static final String TYPE_project_role = "project-role";

	@Override public String getKey() { return TYPE_project_role; }

	@Override
	public boolean isEqual( String id, Context context ) {
		try {
			// A non-numeric id such as "admins" makes Long.valueOf throw NumberFormatException,
			// which is caught below and treated as no match.
			ProjectRole projectRole = context.f.projectRoleManager.getProjectRole( Long.valueOf( id ) );
			if ( !context.f.projectRoleManager.isUserInProjectRole( context.user, projectRole, context.project ) ) {
				return false;
			}
			return true;
		} catch ( NumberFormatException e ) {
			return false;
		}
	}

	/**
	 * Any failure, whether a non-numeric id or an exception from the lookup, becomes none so
	 * callers never see an exception; a null role from the manager also becomes none through
	 * Option.of.
	 */
	public static Option<ProjectRole> projectRoleForId( String id, Factory factory ) {
		try {
			Long idLong = Long.parseLong( id );
			ProjectRole projectRole = factory.projectRoleManager.getProjectRole( idLong );
			return Option.of( projectRole );
		} catch ( Exception e ) {
			return Option.none();
		}
	}

	@Override
	public Option<String> nameFor( String id, Option<Factory> factory ) {
		// Without a Factory the role cannot be looked up, so the caller's fallback applies, e.g.
		// the raw id in TraceVisibilityAccessControl.nameFor.
		if ( factory.isDefined() ) {
			Option<ProjectRole> projectRole = projectRoleForId( id, factory.get() );
			return projectRole.map( ProjectRole::getName );
		}
		return Option.none();
	}

	@Override
	public void provideData( Factory f, Map<String, Object> hack ) {
		Collection<ProjectRole> projectRoles = f.projectRoleManager.getProjectRoles();
		List<Map> roles = new ArrayList<>( projectRoles.size() );
		for ( ProjectRole role : projectRoles ) {
			// Here the id is the role's Long id, not a string as in the group entries.
			roles.add(
				HashMap.of( 
					"id", role.getId(),
					"name", role.getName(),
					"type", TYPE_project_role
				).toJavaMap()
			);
		}

		hack.put( getKey(), roles );
	}

}
