/*
 * Active Objects entity for the MRU table, one row per user and object. Object type, object id and
 * username have accessors but no mutators, so they are fixed when a row is created. The timestamp
 * is the only field that can be updated in place. Object id and timestamp are preloaded, which
 * matches reading a user's recent objects and their times.
 */
package vivid.trace.ao;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import vivid.polypara.annotation.Constant;

/*
	Most-recently-used objects per user, keyed by object type and object id,
	with the time of last use.
*/
@Indexes({
	// "create" covers the three columns that identify a single row; "retrieval" covers object type
	// and username, for listing one user's rows of a type.
	@Index(
		name = "create",
		methodNames = {"getObjectType", "getObjectId", "getUsername"}
		),
	@Index(
		name = "retrieval",
		methodNames = {"getObjectType", "getUsername"}
		)
	})
@Preload({MRUAO.OBJECT_ID_COLUMN_NAME , MRUAO.TIMESTAMP_COLUMN_NAME})
@Table(MRUAO.TABLE_NAME)
public interface MRUAO 
	extends Entity 
{
	// Schema information.
		@Constant
		public static final String TABLE_NAME = "MRU";
			@Constant
			public static final String OBJECT_TYPE_COLUMN_NAME = "OT";
			@Constant
			public static final String OBJECT_ID_COLUMN_NAME = "OI";
			public static final String USERNAME_COLUMN_NAME = "U";
			public static final String TIMESTAMP_COLUMN_NAME = "T";
		
			@NotNull
			@Accessor(OBJECT_TYPE_COLUMN_NAME)
			public String getObjectType();
			@NotNull
			@Accessor(OBJECT_ID_COLUMN_NAME)
			public String getObjectId();
			@NotNull
			@Accessor(USERNAME_COLUMN_NAME)
			public String getUsername();
			@NotNull
			@Accessor(TIMESTAMP_COLUMN_NAME)
			public long getTimestamp();
			// Only the timestamp is writable after creation.
			@Mutator(TIMESTAMP_COLUMN_NAME)
			public void setTimestamp(long value);
}
