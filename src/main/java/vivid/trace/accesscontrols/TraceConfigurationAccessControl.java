/*
 * Decides what a user may do with a trace configuration by reading its ACL from AccessControls and
 * running ACLAlgorithm over it. Each entry's aspect names a level, viewer, editor or owner, ranked
 * 1 to 3, and a higher level satisfies any lower request. canAccess stops at the first matching
 * entry that meets the requested level, while effectiveAccess gathers every matching entry and
 * keeps the highest. Writes also go through AccessControls: set replaces one level's members with
 * the given user, and setACL replaces all three levels at once.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.user.ApplicationUser;

import io.vavr.Tuple2;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.polypara.annotation.Constant;

@Named
public class TraceConfigurationAccessControl {
	/**
	 * Object type under which every configuration's entries are stored; the object id is the
	 * configuration id as a decimal string.
	 */
	@Constant public static final String TRACE_CONFIGURATION_AO_OBJECT_TYPE = "trace-configuration";
	private final AccessControls accessControls;
	private final ACLAlgorithm aclAlgorithm;

	public enum TraceConfigurationAccess {
		VIEWER( "viewer", 1 ),
		EDITOR( "editor", 2 ),
		OWNER( "owner", 3 );
		
		final String value;
		private final int level;
		/**
		 * Lookup from stored aspect string to level; any other string gives none, which no level
		 * satisfies.
		 */
		private static final io.vavr.collection.Map<String, TraceConfigurationAccess> byValue =
			Stream.ofAll( Arrays.asList( TraceConfigurationAccess.values() ) )
				.toMap( v  -> new Tuple2<>( v.value, v ) );
		/**
		 * Aspect strings of all levels, passed as the aspect set when reading or replacing a whole
		 * ACL, so stored entries with other aspects are ignored.
		 */
		protected static final java.util.List<String> all = Stream.ofAll( Arrays.asList( TraceConfigurationAccess.values() ) )
			.map( x -> x.value )
			.toJavaList();
		
		TraceConfigurationAccess( String key, int level ) {
			this.value = key;
			this.level = level;
		}
		
		public static Option<TraceConfigurationAccess> getByValue( String value ) {
			return byValue.get( value );
		}

		/**
		 * Holds when the entry's level is at least this one: EDITOR (2) is satisfied by an editor
		 * (2) or owner (3) entry, but not by viewer (1) or an unknown aspect.
		 */
		public final boolean satisfies( Option<TraceConfigurationAccess> aceAccess ) {
			return aceAccess.isDefined() && this.level <= aceAccess.get().level;
		}

		public final boolean exceeds( TraceConfigurationAccess extantLevel ) {
			return this.level > extantLevel.level;
		}

		@Override public String toString() { return value.toLowerCase(); }
	}

	@Inject
	public TraceConfigurationAccessControl( AccessControls accessControls, ACLAlgorithm aclAlgorithm) {
		this.accessControls = accessControls;
		this.aclAlgorithm = aclAlgorithm;
	}

	public boolean canAccess( int traceConfigurationId, ApplicationUser user, TraceConfigurationAccess requestedLevel ) {
		return canAccessPlusAcl( traceConfigurationId, user, requestedLevel )._1;
	}

	/**
	 * Returns the ACL alongside the verdict so callers can reuse it without a second read.
	 */
	public Tuple2<Boolean, Collection<Map<String, String>>> canAccessPlusAcl( int traceConfigurationId,
			ApplicationUser user, TraceConfigurationAccess requestedLevel ) {
		Collection<Map<String, String>> acl = getAcl( traceConfigurationId );
		// The method reference filters entries by level before membership is checked; an empty or
		// missing ACL grants nothing.
		boolean canAccess = aclAlgorithm.hasAccessP( acl, user, requestedLevel::satisfies );
		return new Tuple2<>( canAccess, acl );
	}

	private static Collection<Map<String, String>> defaultACL( ApplicationUser user ) {
		// Requires a non-null user, since its username becomes the principal id.
		return Collections.singletonList( AccessControls.makeInterchangeValue( "user", user.getUsername() ) );
	}

	public void delete( Integer traceConfigurationId ) {
		accessControls.deleteObject( TRACE_CONFIGURATION_AO_OBJECT_TYPE, traceConfigurationId.toString() );
	}

	public Option<TraceConfigurationAccess> effectiveAccess( int traceConfigurationId, ApplicationUser user ) {
		// VIEWER::satisfies keeps every entry with a known level, and ALL_ACES collects each entry
		// the user matches, not just the first.
		Collection<Map<String, String>> aces = aclAlgorithm.accessAcesP( getAcl( traceConfigurationId ), user,
			TraceConfigurationAccess.VIEWER::satisfies, ACLAlgorithm.Mode.ALL_ACES );
		
		Option<TraceConfigurationAccess> effectiveAccess = Option.none();
		for ( Map<String, String> ace : aces ) {
			Option<TraceConfigurationAccess> access = TraceConfigurationAccess.getByValue(
				ace.get( AccessControls.INTERCHANGE_PRINCIPAL_ASPECT_KEY ) );
			if ( access.isDefined() ) {
				// Keeps the maximum: matched entries viewer, owner, editor give owner; none is
				// returned when nothing matches.
				boolean isHigher = effectiveAccess.isEmpty() || ( access.get().exceeds( effectiveAccess.get() ) );
				if ( isHigher ) { effectiveAccess = access; }
			}
		}
		return effectiveAccess;
	}

	public Collection<Map<String, String>> getAcl( int traceConfigurationId ) {
		return accessControls.getValues( TRACE_CONFIGURATION_AO_OBJECT_TYPE, Integer.toString( traceConfigurationId ),
			TraceConfigurationAccess.all );
	}

	public boolean hasAtLeastOneOwner( Collection<Map<String, String>> acl ) {
		for ( Map<String, String> ace : acl ) {
			String aspect = ace.get( AccessControls.INTERCHANGE_PRINCIPAL_ASPECT_KEY );
			// Compares case-insensitively, unlike getByValue, which needs the exact lower-case
			// string.
			if ( TraceConfigurationAccess.OWNER.value.equalsIgnoreCase( aspect ) ) return true;
		}

		return false;
	}

	public void set( Integer traceId, ApplicationUser user, TraceConfigurationAccess traceConfigurationAccess ) {
		// Clears that one level's entries and leaves the user as its sole member; other levels
		// stay as stored.
		accessControls.setValues( TRACE_CONFIGURATION_AO_OBJECT_TYPE, traceId.toString(),
			traceConfigurationAccess.value, defaultACL( user ) );
	}

	public void setACL( String traceId, Collection<Map<String, String>> acl ) {
		// Every level is cleared first, so levels absent from acl end up with no entries.
		accessControls.setValues( TRACE_CONFIGURATION_AO_OBJECT_TYPE, traceId, acl, TraceConfigurationAccess.all );
	}
}
