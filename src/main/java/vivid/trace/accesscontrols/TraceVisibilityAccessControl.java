/*
 * Stores and evaluates who may see traces, either in one add-on-wide list (object type addon, id
 * 0) or in per-project lists, all under the trace-visibility aspect. A project with no stored list
 * inherits the add-on list, and an add-on list with nothing stored falls back to signed-in users.
 * An empty list stored as zero rows would look unset, so set writes a single system/defined marker
 * instead and the readers turn that lone marker back into an empty list. isVisibleToUser walks the
 * computed list and asks the matching principal handler whether the user is a member.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.Tuple2;
import io.vavr.collection.List;
import io.vavr.collection.Stream;
import io.vavr.collection.TreeMap;
import io.vavr.control.Option;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.polypara.annotation.Constant;
import vivid.trace.components.Factory;

@Named
public class TraceVisibilityAccessControl {
	@Constant private static final String INTERCHANGE_NAME_KEY = "name";
	/**
	 * Used only when the add-on list has nothing stored; projects without their own list then
	 * inherit it through getComputedForProject.
	 */
	private static final Collection<Map<String, String>> DEFAULT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY = Collections.singletonList(
		AccessControls.makeInterchangeValue( "system", "signed-in-users" ) );
	/**
	 * A stored list consisting of just this entry means explicitly empty, hiding traces from
	 * everyone in that scope.
	 */
	private static final Map<String, String> EMPTY_MARKER = AccessControls.makeInterchangeValue( "system", "defined" );
	private static final Collection<Map<String, String>> EMPTY_TRACE_VISIBILITY = Collections.singletonList( EMPTY_MARKER );
	/**
	 * Principal handlers keyed by getKey(); an entry whose type is not one of these keys is
	 * skipped by isVisibleToUser and shown by its raw id in nameFor.
	 */
	private static final List<ACPrincipal> ALL_AC_PRINCIPALS = List.of(
		new SystemACPrincipal(),
		new GroupACPrincipal(),
		new UserACPrincipal(),
		new ProjectRoleACPrincipal()
	);
	private static final io.vavr.collection.Map<String, ACPrincipal> PRINCIPAL_MAP = ALL_AC_PRINCIPALS.toMap(
		acPrincipal -> new Tuple2<>( acPrincipal.getKey(), acPrincipal )
	);

	private final AccessControls accessControls;
	private final Factory factory;

	@Inject
	public TraceVisibilityAccessControl( AccessControls accessControls, Factory factory ) {
		this.accessControls = accessControls;
		this.factory = factory;
	}

	/**
	 * Falls back to the id whenever the type is unknown or the handler yields none, e.g. a project
	 * role id that no longer resolves.
	 */
	private static String nameFor( Option<Factory> factory, String type, String id ) {
		Option<ACPrincipal> principalOpt = PRINCIPAL_MAP.get( type );
		if ( principalOpt.isDefined() ) {
			Option<String> nameOption = principalOpt.get().nameFor( id, factory );
			if ( nameOption.isDefined() ) return nameOption.get();
		}
		return id;
	}

	private static boolean isSystemDefinedMember( Map<String, String> member ) {
		// Matches by containment, so a stored marker that also carries the aspect key added by
		// getValues still counts.
		return member.entrySet().containsAll( EMPTY_MARKER.entrySet() );
	}

	public void deleteForAddOn() {
		accessControls.deleteObjectAspect( "addon", "0", "trace-visibility" );
	}

	public void deleteForProject( Project project ) {
		accessControls.deleteObjectAspect( "project", project.getId().toString(), "trace-visibility" );
	}

	@SuppressWarnings( "SpellCheckingInspection" )
	public enum OptionalFields {
		NAME {
			@Override
			Tuple2<String, String> embellish( Map<String, String> member, Option<Factory> factory ) {
				return new Tuple2<>( INTERCHANGE_NAME_KEY,
					nameFor( factory, member.get( AccessControls.INTERCHANGE_PRINCIPAL_TYPE_KEY ),
						member.get( AccessControls.INTERCHANGE_PRINCIPAL_ID_KEY ) ) );
			}
		};

		abstract Tuple2<String, String> embellish( Map<String, String> member, Option<Factory> factory );
	}

	/**
	 * Each member is copied into a sorted map and gains one key per requested field; merge keeps
	 * the member's own value on a key clash, so an existing name entry is not overwritten. With no
	 * fields the members come back as plain copies.
	 */
	public static java.util.List<Map<String, String>> embellishWithOptionalFields( Collection<Map<String, String>> members,
			OptionalFields[] fields, Factory factory ) {
		return Stream.ofAll( members )
			.<Map<String, String>>map( member -> TreeMap.ofAll( member )
				.merge(
					Stream.of( fields ).toMap( optionalFields ->
						optionalFields.embellish( member, Option.of( factory ) )
					)
				)
				.toJavaMap()
			)
			.toJavaList();
	}

	public Collection<Map<String, String>> getForAddOn( OptionalFields... fields ) {
		Collection<Map<String, String>> members = accessControls.getValues(
			"addon", "0", Collections.singleton( "trace-visibility" ) );

		// Nothing stored: fall back to the default visibility
		if ( members == null || members.isEmpty() ) {
			return embellishWithOptionalFields( DEFAULT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY, fields, this.factory );
		}
		
		// A lone defined marker means visibility was set to nobody, so no members are reported
		// rather than the marker itself.
		if ( members.size() == 1 && isSystemDefinedMember( members.iterator().next() ) ) return Collections.emptyList();

		return embellishWithOptionalFields( members, fields, this.factory );
	}

	public Option<Collection<Map<String, String>>> getForProject( Project project, OptionalFields... fields ) {
		Collection<Map<String, String>> members = accessControls.getValues(
			"project", project.getId().toString(), Collections.singleton( "trace-visibility" ) );
		
		// None, not an empty list, means the project has no setting of its own and should inherit;
		// an explicit empty setting returns Some of an empty list.
		if ( members == null || members.isEmpty() ) return Option.none();
		if ( members.size() == 1 && isSystemDefinedMember( members.iterator().next() ) ) return Option.of( Collections.emptyList() );

		return Option.of( embellishWithOptionalFields( members, fields, this.factory ) );
	}

	public Collection<Map<String, String>> getComputedForProject( Project project, OptionalFields... fields ) {
		Option<Collection<Map<String, String>>> projectValue = getForProject( project, fields );

		// A project set to nobody yields Some(empty) and therefore does not inherit the add-on
		// list.
		return projectValue.isDefined() ? projectValue.get() : getForAddOn( fields );
	}

	public boolean isVisibleToUser( Project project, ApplicationUser user, Factory f ) {
		ACPrincipal.Context context = new ACPrincipal.Context( project, user, f );

		// No optional fields are requested, since matching needs only type and id.
		Collection<Map<String, String>> visibility = getComputedForProject( project );
		for ( Map<String, String> entry : visibility ) {
			String type = entry.get( AccessControls.INTERCHANGE_PRINCIPAL_TYPE_KEY );
			String id = entry.get( AccessControls.INTERCHANGE_PRINCIPAL_ID_KEY );
			// The first matching entry grants visibility; an empty computed list, including the
			// explicit nobody case, denies.
			if ( PRINCIPAL_MAP.containsKey( type ) ) {
				Option<ACPrincipal> principalOpt = PRINCIPAL_MAP.get( type );
				if ( principalOpt.isDefined() && principalOpt.get().isEqual( id, context ) ) {
					return true;
				}
			}
		}
		return false;
	}

	public void setForAddOn( Collection<Map<String, String>> membership ) {
		set( membership, "addon", "0" );
	}

	public void setForProject( Project project, Collection<Map<String, String>> membership ) {
		set( membership, "project", project.getId().toString() );
	}

	private void set( Collection<Map<String, String>> membership, String scope, String objectId ) {
		// Null or empty membership is stored as the defined marker, so it reads back as explicitly
		// empty rather than unset; returning a project to inheritance needs deleteForProject
		// instead.
		Collection<Map<String, String>> m = membership != null && !membership.isEmpty() ?
			membership : EMPTY_TRACE_VISIBILITY;
		accessControls.setValues( scope, objectId, "trace-visibility", m );
	}
}
