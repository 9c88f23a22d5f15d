package vivid.trace.accesscontrols;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.control.Option;

import vivid.trace.components.Factory;

/**
 * A kind of security principal that access-control entries name by type (getKey) and id.
 */
public interface ACPrincipal {

	/**
	 * The principal type, as stored in the "type" of an access-control entry.
	 */
	String getKey();

	/**
	 * True when the context's user is the principal with this id, or belongs to it.
	 */
	boolean isEqual( String id, Context context );

	/**
	 * Display name of the principal with this id, if one can be found.
	 */
	Option<String> nameFor( String id, Option<Factory> factory );

	/**
	 * The user, and the project some principals are matched in, for one membership check.
	 */
	class Context {
		final Project project;
		final ApplicationUser user;
		final Factory f;

		Context( Project project, ApplicationUser user, Factory f ) {
			this.project = project;
			this.user = user;
			this.f = f;
		}
	}
}
