/*
 * At model version 20210103, moves each TraceConfAO row visited by pagedExecution into
 * TraceConfigurationAO and adds access-control rows for it. For each row it creates a
 * TraceConfigurationAO with the same ID, content, name and user, plus a timestamp. It then creates
 * two AccessControlAO rows, owner and favorite, both granted to that row's user. All three entity
 * types are migrated before any row is read or written.
 */
package vivid.trace.ao.v2021_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import io.vavr.collection.HashMap;

import java.time.Instant;

import vivid.lib.ActiveObjectz;
import vivid.polypara.annotation.Constant;
import vivid.trace.ao.AccessControlAO;
import vivid.trace.ao.TraceConfigurationAO;

public class V202101_UpgradeTask_03_TraceConf implements ActiveObjectsUpgradeTask {

  @Constant
  private static final String ACTIVE_OBJECTS_MODEL_VERSION_20210103 = "20210103";
  @Constant(rationale = "Value as extracted from version 2021.1 vivid.trace.components.Favorites.FAVORITE_AO_ASPECT")
  private static final String VT_2021_1_OKV_ASPECT_FAVORITE = "favorite";
  @Constant(rationale = "Value as extracted from version 2021.1 vivid.trace.accesscontrols.TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER")
  private static final String VT_2021_1_OKV_ASPECT_OWNER = "owner";
  @Constant(rationale = "Value as extracted from version 2021.1 vivid.trace.accesscontrols.TraceConfigurationAccessControl.TRACE_CONFIGURATION_AO_OBJECT_TYPE")
  private static final String VT_2021_1_OKV_OBJECT_TYPE_TRACE_CONFIGURATION = "trace-configuration";
  @Constant(rationale = "Value as extracted from version 2021.1 vivid.trace.data.SettingScope.Scope.USER")
  private static final String VT_2021_1_OKV_PRINCIPAL_TYPE_USER = "user";

  @Override
  public ModelVersion getModelVersion() { return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210103); }

  @Override
  public void upgrade(final ModelVersion modelVersion, final ActiveObjects activeObjects) {
    activeObjects.migrate(AccessControlAO.class, TraceConfAO.class, TraceConfigurationAO.class);
    // The timestamp is taken once before the loop, so every copied row gets the same T value.
    long timestamp = Instant.now().toEpochMilli();
    ActiveObjectz.pagedExecution(activeObjects, TraceConfAO.class, entity -> {
      // Passing ID keeps the source id. The OI written in createAccessControl is that id as a
      // string, so it points at the new row.
      activeObjects.create(TraceConfigurationAO.class,
          HashMap.<String, Object>of("ID", entity.getID(),
              "C", entity.getC(),
              "N", entity.getN(),
              "U", entity.getU(),
              "T", timestamp
              )
              .toJavaMap());
      createAccessControl(activeObjects, entity, VT_2021_1_OKV_ASPECT_OWNER);
      createAccessControl(activeObjects, entity, VT_2021_1_OKV_ASPECT_FAVORITE);
    }, this.getClass());
  }

  /**
   * Creates one grant of the given aspect on a trace configuration. The principal type is user and
   * the principal id comes from the source row's U column. It is called once for each aspect.
   */
  private static void createAccessControl(final ActiveObjects activeObjects, final TraceConfAO entity, final String aspect) {
    activeObjects.create(
        AccessControlAO.class,
        HashMap.<String, Object>of("OBJ", VT_2021_1_OKV_OBJECT_TYPE_TRACE_CONFIGURATION,
            "OI", Long.toString(entity.getID()),
            "ASPECT", aspect,
            "PTYPE", VT_2021_1_OKV_PRINCIPAL_TYPE_USER,
            "PID", entity.getU())
            .toJavaMap());
  }

}
