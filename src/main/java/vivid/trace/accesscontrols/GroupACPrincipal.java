/*
 * Treats a Jira group as an access-control principal whose id is the group name. Membership checks
 * resolve the name to a group and ask the group manager whether the context user belongs to it,
 * and display names are the id itself. provideData lists each group as an id/name/type map under
 * this principal's key in the supplied map.
 */
package vivid.trace.accesscontrols;

import com.atlassian.crowd.embedded.api.Group;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import vivid.polypara.annotation.Constant;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;

public class GroupACPrincipal implements ACPrincipal, Providers.Provider<Factory> {
	@Constant public static final String TYPE_group = "group";

	@Override public String getKey() { return TYPE_group; }

	@Override
	public boolean isEqual( String id, Context context ) {
		return context.f.groupManager.isUserInGroup( context.user, context.f.groupManager.getGroup( id ) );
	}

	@Override
	public Option<String> nameFor( String id, Option<Factory> factory ) {
		return Option.of( id );
	}

	@Override
	public void provideData( Factory f, Map<String, Object> hack ) {
		Collection<Group> systemGroups = f.groupManager.getAllGroups();
		List<Map<String, String>> groups = new ArrayList<>( systemGroups.size() );
		for ( Group group : systemGroups ) {
			groups.add(
				HashMap.of(
					"id", group.getName(),
					"name", group.getName(),
					"type", TYPE_group
				).toJavaMap()
			);
		}
		
		// Stored under "group", the same key ACLAlgorithm and the visibility principal map use to
		// pick this principal type.
		hack.put( getKey(), groups );
	}
}
