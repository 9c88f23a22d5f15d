/*
 * Represents Jira users as an access-control principal of type "user", where a principal id is a
 * username. isEqual and nameFor resolve that username through the user manager, either to compare
 * it with the context's user or to get a display name. provideData publishes every application
 * user as id/name/type entries under the same key, so the ids it emits are the ones the other two
 * methods can resolve.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.user.ApplicationUser;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import vivid.polypara.annotation.Constant;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;

public class UserACPrincipal
	implements
		ACPrincipal,
		Providers.Provider<Factory>
{
	// API.
		@Constant
		public static final String TYPE_user = "user";
	// Implementation of ACPrincipal.
		@Override
		public String getKey()
		{
			return TYPE_user;
		}
		
		@Override
		public boolean isEqual(
			String id,
			Context context)
		{
			// A missing context user makes the result false. An id that names no user gives a null
			// lookup, which equals() also rejects.
			ApplicationUser expected = context.user;
			ApplicationUser actual = context.f.userManager.getUserByName(id);
			
			return 
				expected != null
					&&
				expected.equals(actual);
		}
		
		@Override
		public Option<String> nameFor(
			String id,
			Option<Factory> factoryOption)
		{
			// With no factory there is no user manager to ask, so no name can be given.
			if(factoryOption.isEmpty()){
				return Option.none();
				}
			
			ApplicationUser user = factoryOption.get().userManager.getUserByName(id);
			// An unknown username yields none rather than a null display name.
			return
				user != null
					?
						Option.of(user.getDisplayName())
					:
						Option.none();
		}
	// Implementation of Provider<Factory>.
		@Override
		public void provideData(
			Factory factory,
			Map<String, Object> accumulator)
		{
			Collection<ApplicationUser> systemUsers = factory.userManager.getAllApplicationUsers();
			List<Map> users = new ArrayList<>(systemUsers.size());
			
			for(
				ApplicationUser user
				:
				systemUsers
			){
				// Each user becomes a plain Java map with "id" (the username), "name" (the display
				// name) and "type" ("user").
				users.add(HashMap.of(
					"id", user.getUsername(),
					"name", user.getDisplayName(),
					"type", TYPE_user
					).toJavaMap());
				}
			
			// Stored under "user", replacing anything already in the accumulator under that key.
			accumulator.put(getKey(), users);
		}
}
