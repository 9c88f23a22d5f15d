/*
 * Active Objects entity for the OKV table, storing string values under a key for an object
 * identified by type and id. The composite index covers the three identifying columns. Only the
 * value has a mutator, so a row's identity is set when it is created and only its value changes
 * afterwards. The value is preloaded.
 */
package vivid.trace.ao;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

import vivid.polypara.annotation.Constant;

@Indexes(@Index(
	name = "compositeKey",
	methodNames = {"getObjectType", "getObjectId", "getKey"}
	))
@Preload(ObjectKeyValueAO.VALUE_COLUMN_NAME)
@Table(ObjectKeyValueAO.TABLE_NAME)
public interface ObjectKeyValueAO
	extends
		Entity
{
	// Schema information.
		@Constant
		public static final String TABLE_NAME = "OKV";
			@Constant
			public static final String OBJECT_TYPE_COLUMN_NAME = "OT";
			@Constant
			public static final String OBJECT_ID_COLUMN_NAME = "OI";
			@Constant
			public static final String KEY_COLUMN_NAME = "K";
			@Constant
			public static final String VALUE_COLUMN_NAME = "V";
	
		@NotNull
		@Accessor(OBJECT_TYPE_COLUMN_NAME)
		public String getObjectType();
		@NotNull
		@Accessor(OBJECT_ID_COLUMN_NAME)
		public String getObjectId();
		
		@NotNull
		@Accessor(KEY_COLUMN_NAME)
		public String getKey();
		
		// Unlimited length maps the value to a large text column instead of a bounded string
		// column.
		@NotNull
		@Accessor(VALUE_COLUMN_NAME)
		@StringLength(StringLength.UNLIMITED)
		public String getValue();
		@Mutator(VALUE_COLUMN_NAME)
		public void setValue(String value);
}
