/*
 * Copies AddOnSettingAO rows visited by pagedExecution into ObjectKeyValueAO at model version
 * 20210101. Every copy uses object type "addon" and object id "0". The key goes from camelCase to
 * kebab-case, and the value is copied unchanged. Source rows are not deleted here.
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

public class V202101_UpgradeTask_01_AddOnSetting implements ActiveObjectsUpgradeTask {

  @Constant
  private static final String ACTIVE_OBJECTS_MODEL_VERSION_20210101 = "20210101";
  @Constant
  private static final String VT_1_4_1_OKV_OBJECT_TYPE_ADDON_SCOPE = "addon";
  @Constant
  private static final String VT_1_4_1_ADD_ON_CONFIGURATION_OBJECT_AO_ID = "0";

  @Override
  public ModelVersion getModelVersion() { return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210101); }

  @Override
  public void upgrade(final ModelVersion modelVersion, final ActiveObjects activeObjects) {
    // Both tables are migrated so that the source can be read and the target written in the same
    // pass.
    activeObjects.migrate(AddOnSettingAO.class, ObjectKeyValueAO.class);
    ActiveObjectz.pagedExecution(activeObjects, AddOnSettingAO.class, entity -> {
      String key = entity.getK();
      String value = entity.getV();
      Map<String, Object> map = HashMap
          .<String, Object>of("OT", VT_1_4_1_OKV_OBJECT_TYPE_ADDON_SCOPE,
              "OI", VT_1_4_1_ADD_ON_CONFIGURATION_OBJECT_AO_ID, "K", camelCase2KebabCase(key), "V", value)
          .toJavaMap();
      activeObjects.create(ObjectKeyValueAO.class, map);
    }, this.getClass());
  }

  /**
   * Inserts a hyphen wherever a lowercase letter or digit meets an uppercase letter, then
   * lowercases everything: "showTraceV2" becomes "show-trace-v2". A null key stays null.
   */
  static String camelCase2KebabCase(String text) {
    return text != null ? text.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase() : null;
  }

}
