/*
 * Stores and reads access-control entries through Active Objects, each row tying an object type,
 * an object id and an aspect to one principal type and id. Reads return rows as plain string maps
 * keyed by the interchange keys (aspect, type, id), the same shape the writers consume, so callers
 * pass maps around instead of entities. Every read, delete and write runs inside an Active Objects
 * transaction. Both setValues forms delete the matching rows first and then create one row per
 * supplied map within that same transaction, so the delete and the inserts commit together.
 */
package vivid.trace.accesscontrols;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.collection.HashMap;
import io.vavr.collection.List;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.Query;

import vivid.lib.ActiveObjectz;
import vivid.polypara.annotation.Constant;
import vivid.trace.ao.AccessControlAO;

@Named
public class AccessControls {
	/**
	 * Keys of the interchange maps; ACLAlgorithm and the other access-control classes read entries
	 * by these same keys, so changing a value here changes the map shape they all expect.
	 */
	@Constant public static final String INTERCHANGE_PRINCIPAL_ASPECT_KEY = "aspect";
	@Constant static final String INTERCHANGE_PRINCIPAL_TYPE_KEY = "type";
	@Constant static final String INTERCHANGE_PRINCIPAL_ID_KEY = "id";

	private final ActiveObjects activeObjects;

	@Inject
	public AccessControls( @ComponentImport ActiveObjects activeObjects ) {
		this.activeObjects = activeObjects;
	}

	static Map<String, String> makeInterchangeValue( String ptype, String pid ) {
		return HashMap.<String, String>of(
			INTERCHANGE_PRINCIPAL_TYPE_KEY, ptype,
			INTERCHANGE_PRINCIPAL_ID_KEY, pid
		).toJavaMap();
	}

	private static final String GET_VALUE_SELECT = String.format( "ID, %s, %s",
		"PTYPE",
		"PID"
	);

	/**
	 * Removes every entry of one object regardless of aspect or principal, e.g. all level entries
	 * of a trace configuration when it is deleted.
	 */
	public void deleteObject( String objectType, String objectId ) {
		activeObjects.executeInTransaction( () ->
			activeObjects.deleteWithSQL( AccessControlAO.class,
				ActiveObjectz.buildWhereStr(
					"OBJ",
					"OI"
				),
				objectType,
				objectId
			)
		);
	}

	/**
	 * Narrower than deleteObject: only rows whose aspect also matches are removed, so other
	 * aspects stored for the same object survive.
	 */
	void deleteObjectAspect( String objectType, String objectId, String aspect ) {
		activeObjects.executeInTransaction( () ->
			activeObjects.deleteWithSQL( AccessControlAO.class,
				ActiveObjectz.buildWhereStr(
					"OBJ",
					"OI",
					"ASPECT"
				),
				objectType,
				objectId,
				aspect
			)
		);
	}

	/**
	 * Drops a principal wherever it appears, across every object and aspect at once.
	 */
	public void deletePrincipal( String principalType, String principalId ) {
		activeObjects.executeInTransaction( () ->
			activeObjects.deleteWithSQL( AccessControlAO.class,
				ActiveObjectz.buildWhereStr(
					"PTYPE",
					"PID"
				),
				principalType,
				principalId
			)
		);
	}

	/**
	 * The aspects become an IN list whose placeholders are bound after the object type and id;
	 * with aspects viewer, editor, owner the bound values are type, id, viewer, editor, owner.
	 */
	Collection<Map<String, String>> getValues( String objectType, String objectId, Collection<String> aspects ) {
		String whereClause = AccessControlAO.OBJECT_TYPE_COLUMN_NAME + " = ? AND " + 
			AccessControlAO.OBJECT_ID_COLUMN_NAME + " = ? AND " +
			AccessControlAO.ASPECT_COLUMN_NAME + ActiveObjectz.buildInStr( aspects );

		// Ordering by ID keeps entries in a stable stored order, which ACLAlgorithm's first-match
		// mode scans front to back.
		AccessControlAO[] entities = activeObjects.executeInTransaction( () ->
			activeObjects.find(
				AccessControlAO.class,
				Query.select( GET_VALUE_SELECT )
					.where( whereClause, List.<String>of( objectType, objectId ).appendAll( aspects ).toJavaArray() )
					.order( "ID" )
			)
		);

		// Each entity becomes a map with the three interchange keys, the shape setValues and
		// ACLAlgorithm read back.
		return Arrays.stream( entities )
			.map( e -> HashMap.<String, String>of(
				AccessControls.INTERCHANGE_PRINCIPAL_ASPECT_KEY, e.getAspect(),
				AccessControls.INTERCHANGE_PRINCIPAL_TYPE_KEY, e.getPrincipalType(),
				AccessControls.INTERCHANGE_PRINCIPAL_ID_KEY, e.getPrincipalId()
				)
				.toJavaMap()
			)
			.collect( Collectors.toList() );
	}

	/**
	 * Replaces the whole ACL of one object across all listed aspects: rows for any aspect in
	 * allPossibleAclAspectValues are deleted even if acl no longer mentions them, and each new
	 * entry carries its own aspect. Rows with aspects outside that list are left untouched, and an
	 * empty acl just clears the listed aspects.
	 */
	void setValues( String objectType, String objectId, Collection<Map<String, String>> acl,
			Collection<String> allPossibleAclAspectValues ) {
		activeObjects.executeInTransaction( () -> {
			AccessControlAO[] prior = activeObjects.find(
				AccessControlAO.class,
				Query.select().where(
					AccessControlAO.OBJECT_TYPE_COLUMN_NAME + " = ? AND " +
					AccessControlAO.OBJECT_ID_COLUMN_NAME + " = ? AND " +
					AccessControlAO.ASPECT_COLUMN_NAME + " " + ActiveObjectz.buildInStr( allPossibleAclAspectValues ),  
					List.<String>of( objectType, objectId ).appendAll( allPossibleAclAspectValues ).toJavaArray()
				)
			);
			// Old rows go first so the new list replaces them rather than adding to them.
			ActiveObjectz.deleteEntities( activeObjects, prior );

			for ( Map<String, String> entry : acl ) {
				activeObjects.create( AccessControlAO.class,
					HashMap.<String, Object>of(
						"OBJ", objectType,
						"OI", objectId,
						"ASPECT", entry.get( AccessControls.INTERCHANGE_PRINCIPAL_ASPECT_KEY ),
						"PTYPE", entry.get( AccessControls.INTERCHANGE_PRINCIPAL_TYPE_KEY ),
						"PID", entry.get( AccessControls.INTERCHANGE_PRINCIPAL_ID_KEY )
					)
					.toJavaMap()
				);
			}
			// The transaction callback must return a value; null stands for nothing.
			return null;
		} );
	}

	/**
	 * Replaces the members of a single aspect; entry maps need only type and id because the aspect
	 * comes from the argument, which is why makeInterchangeValue leaves it out.
	 */
	void setValues( String objectType, String objectId, String aspect, Collection<Map<String, String>> membership ) {
		activeObjects.executeInTransaction( () -> {
			activeObjects.deleteWithSQL( AccessControlAO.class,
				ActiveObjectz.buildWhereStr(
					"OBJ",
					"OI",
					"ASPECT"
				),
				objectType,
				objectId,
				aspect
			);

			for ( Map<String, String> entry : membership ) {
				activeObjects.create( AccessControlAO.class,
					HashMap.<String, Object>of(
						"OBJ", objectType,
						"OI", objectId,
						"ASPECT", aspect,
						"PTYPE", entry.get( AccessControls.INTERCHANGE_PRINCIPAL_TYPE_KEY ),
						"PID", entry.get( AccessControls.INTERCHANGE_PRINCIPAL_ID_KEY )
					)
					.toJavaMap()
				);
			}
			return null;
		} );
	}
}
