/*
 * Active Objects entity for the TRACE_CONFIGURATION table, holding named configuration text along
 * with its creator and creation time. The configuration text has no length limit. Name is the only
 * preloaded column. The creator is the only optional field. The creation timestamp has no mutator,
 * so it is fixed once the row is created.
 */
package vivid.trace.ao;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

import vivid.polypara.annotation.Constant;

@Preload(TraceConfigurationAO.NAME_COLUMN_NAME)
@Table(TraceConfigurationAO.TABLE_NAME)
public interface TraceConfigurationAO
	extends
		Entity
{
	// Schema information.
		@Constant
		public static final String TABLE_NAME = "TRACE_CONFIGURATION";
			@Constant
			public static final String CONFIGURATION_COLUMN_NAME = "C";
			@Constant
			public static final String NAME_COLUMN_NAME = "N";
			@Constant
			public static final String CREATED_BY_COLUMN_NAME = "U";
			@Constant
			public static final String CREATION_TIMESTAMP_COLUMN_NAME = "T";
	
		@NotNull
		@Accessor(CONFIGURATION_COLUMN_NAME)
		@StringLength(StringLength.UNLIMITED)
		public String getConfiguration();
		@Mutator(CONFIGURATION_COLUMN_NAME)
		public void setConfiguration(String configuration);
		
		@NotNull
		@Accessor(NAME_COLUMN_NAME)
		public String getName();
		@Mutator(NAME_COLUMN_NAME)
		public void setName(String name);
		
		@Accessor(CREATED_BY_COLUMN_NAME)
		public String getCreatedBy();
		@Mutator(CREATED_BY_COLUMN_NAME)
		public void setCreatedBy(String createdBy);
		
		/**
		 * A boxed Long, required to be non-null in the schema.
		 */
		@NotNull
		@Accessor(CREATION_TIMESTAMP_COLUMN_NAME)
		public Long getCreationTimestamp();
}
