package vivid.trace.accesscontrols;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.trace.accesscontrols.TraceConfigurationAccessControl.TraceConfigurationAccess;
import vivid.trace.components.Factory;

@Named
public class ACLAlgorithm {
	private final Factory factory;

	@Inject
	public ACLAlgorithm(Factory factory) {
		this.factory = factory;
	}

	public enum Mode {
		// Similar to the behavior of iptables with a firewall rules list: putting the
		// rules into a list, scanning through till you hit a match, using that ACL
		// entry.
		FIRST_ACE_ONLY,
		// Like FIRST_ACE_ONLY, it scans through the rules list. However, this operates
		// in 'remember' mode: if it hits a match, it remembers it, and continues
		// scanning. At the end of the list, it will be like if the matches scanned
		// through were gathered up into a sub-array and returned.
		ALL_ACES
	}

	/**
	 * True when at least one entry passes accessP and names a principal the user belongs to;
	 * scanning stops at the first such entry.
	 */
	public boolean hasAccessP( Collection<Map<String, String>> acl, ApplicationUser user,
			Predicate<Option<TraceConfigurationAccess>> accessP ) {
		Collection<Map<String, String>> aces = accessAcesP( acl, user, accessP, Mode.FIRST_ACE_ONLY );
		return !aces.isEmpty();
	}

	public Collection<Map<String, String>> accessAcesP( Collection<Map<String, String>> acl, ApplicationUser user,
			Predicate<Option<TraceConfigurationAccess>> accessP, Mode mode ) {
		// A null or empty ACL grants nothing, so hasAccessP returns false for it.
		if ( acl == null || acl.isEmpty() ) return Collections.emptyList();
		
		List<Map<String, String>> aces = new ArrayList<>();
		for ( Map<String, String> ace : acl ) {
			// An aspect that is not a known access level gives Option.none(); accessP decides
			// whether such entries still count.
			Option<TraceConfigurationAccess> access = TraceConfigurationAccess.getByValue( ace.get( AccessControls.INTERCHANGE_PRINCIPAL_ASPECT_KEY ) );
			if ( ! accessP.test( access ) ) continue;
			
			String type = ace.get( AccessControls.INTERCHANGE_PRINCIPAL_TYPE_KEY );
			String id = ace.get( AccessControls.INTERCHANGE_PRINCIPAL_ID_KEY );
			
			if ( isMemberP( user, type, id ) ) {
				if ( mode == Mode.FIRST_ACE_ONLY )
					return Collections.singletonList( ace );
				else
					aces.add( ace );
			}
		}
		return aces;
	}

	private boolean isMemberP( ApplicationUser user, String type, String id ) {
		// type must not be null, because switching on a null String throws NullPointerException.
		// Unknown types match nobody.
		switch ( type ) {
			case  "system" : {
				// Ids are compared case-sensitively here, unlike SystemACPrincipal.isEqual.
				if ( "signed-in-users".equals( id ) ) {
					return user != null && user.isActive(); 
				} else if ( "everyone".equals( id ) ) {
					return true;
				}
			} break;
			
			case "user" : {
				if ( user != null && user.getUsername().equals( id ) ) return true;
			} break;
			
			case "project-role" : {
				Option<ProjectRole> projectRole = ProjectRoleACPrincipal.projectRoleForId( id, factory );
				if ( projectRole.isDefined() ) {
					// A role matches if the user holds it in any project, not in one particular
					// project.
					List<Project> projects = factory.projectManager.getProjects();
					for ( Project project : projects ) {
						if ( factory.projectRoleManager.isUserInProjectRole( user, projectRole.get(), project ) ) {
							return true;
						}
					}
				}
			} break;
			
			case "group" : {
				if ( factory.groupManager.isUserInGroup( user, id ) ) return true;
			} break;
			
			default: return false;
		}
		
		return false;
	}
}
