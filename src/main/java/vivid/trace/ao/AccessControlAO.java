/*
 * Active Objects entity for the ACCESS_CONTROL table. Each row ties an aspect of an object,
 * identified by type and id, to a principal, identified by type and id. The composite index covers
 * the object type, object id and aspect that identify what a row is about. The principal columns
 * are preloaded so they load with the row. The column-name constants feed the annotations, so each
 * accessor and mutator pair maps to the same column.
 */
package vivid.trace.ao;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import vivid.polypara.annotation.Constant;

/**
 * Index columns are in object type, object id, aspect order, so lookups on a leading prefix of
 * these columns can use it as well.
 */
@Indexes(@Index(
	name = "compositeKey",
	methodNames = {"getObjectType", "getObjectId", "getAspect"}
	))
@Preload({AccessControlAO.PRINCIPAL_TYPE_COLUMN_NAME, AccessControlAO.PRINCIPAL_ID_COLUMN_NAME})
@Table(AccessControlAO.TABLE_NAME)
public interface AccessControlAO
	extends
		Entity
{
	// Schema information.
		@Constant
		public static final String TABLE_NAME = "ACCESS_CONTROL";
			@Constant
			public static final String OBJECT_TYPE_COLUMN_NAME = "OBJ";
			@Constant
			public static final String OBJECT_ID_COLUMN_NAME = "OI";
			@Constant
			public static final String ASPECT_COLUMN_NAME = "ASPECT";
			@Constant
			public static final String PRINCIPAL_TYPE_COLUMN_NAME = "PTYPE";
			@Constant
			public static final String PRINCIPAL_ID_COLUMN_NAME = "PID";
	
		@NotNull
		@Accessor(OBJECT_TYPE_COLUMN_NAME)
		public String getObjectType();
		@Mutator(OBJECT_TYPE_COLUMN_NAME)
		public void setObjectType(String objectType);
		
		// A row created without an object id gets "UNKNOWN" instead of violating the not-null
		// rule.
		@NotNull
		@Default(value = "UNKNOWN")
		@Accessor(OBJECT_ID_COLUMN_NAME)
		public String getObjectId();
		@Mutator(OBJECT_ID_COLUMN_NAME)
		public void setObjectId(String objectId);
		
		@NotNull
		@Accessor(ASPECT_COLUMN_NAME)
		public String getAspect();
		@Mutator(ASPECT_COLUMN_NAME)
		public void setAspect(String aspect);
		
		// Principal type and id are both required, so every row names a principal.
		@NotNull
		@Accessor(PRINCIPAL_TYPE_COLUMN_NAME)
		public String getPrincipalType();
		@Mutator(PRINCIPAL_TYPE_COLUMN_NAME)
		public void setPrincipalType(String principalType);
		
		@NotNull
		@Accessor(PRINCIPAL_ID_COLUMN_NAME)
		public String getPrincipalId();
		@Mutator(PRINCIPAL_ID_COLUMN_NAME)
		public void setPrincipalId(String principalId);
}
