/*
 * At model version 20210104, copies each UserPreferenceAO row visited by pagedExecution into
 * ObjectKeyValueAO. Each copy uses object type "user" and takes the row's user column as its
 * object id.
 */
package vivid.trace.ao.v2021_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import io.vavr.collection.HashMap;

import java.util.Map;

import vivid.lib.ActiveObjectz;
import vivid.polypara.annotation.Constant;
import vivid.trace.ao.ObjectKeyValueAO;

public class V202101_UpgradeTask_04_UserPreference implements ActiveObjectsUpgradeTask {

  @Constant
  private static final String ACTIVE_OBJECTS_MODEL_VERSION_20210104 = "20210104";
  @Constant
  private static final String VT_1_4_1_OKV_OBJECT_TYPE_USER_SCOPE = "user";

  @Override
  public ModelVersion getModelVersion() { return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210104); }

  @Override
  public void upgrade(final ModelVersion modelVersion, final ActiveObjects activeObjects) {
    // Both entity types are migrated before any source row is read.
    activeObjects.migrate(ObjectKeyValueAO.class, UserPreferenceAO.class);
    ActiveObjectz.pagedExecution(activeObjects, UserPreferenceAO.class, entity -> {
      Map<String, Object> map = HashMap
          .<String, Object>of("OT", VT_1_4_1_OKV_OBJECT_TYPE_USER_SCOPE,
              "OI", entity.getU(),
              "K", entity.getK(), "V", entity.getV())
          .toJavaMap();
      activeObjects.create(ObjectKeyValueAO.class, map);
    }, this.getClass());
  }

}
