/*
 * At model version 20210102, copies each ProjectConfigurationAO row visited by pagedExecution into
 * ObjectKeyValueAO. Each copy is scoped as object type "project", with the project id as its
 * object id. Keys listed in KEY_MAPPING are renamed. Any other key, and every value, is copied as
 * it is.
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

public class V202101_UpgradeTask_02_ProjectConfiguration implements ActiveObjectsUpgradeTask {

  @Constant
  private static final String ACTIVE_OBJECTS_MODEL_VERSION_20210102 = "20210102";
  @Constant
  private static final String VT_1_4_1_OKV_OBJECT_TYPE_PROJECT_SCOPE = "project";

  @Override
  public ModelVersion getModelVersion() { return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210102); }

  @Override
  public void upgrade(final ModelVersion modelVersion, final ActiveObjects activeObjects) {
    activeObjects.migrate(ObjectKeyValueAO.class, ProjectConfigurationAO.class);
    ActiveObjectz.pagedExecution(activeObjects, ProjectConfigurationAO.class, entity -> {
      long projectId = entity.getP();
      String key = entity.getK();
      String value = entity.getV();
      Map<String, Object> map = HashMap
          .<String, Object>of("OT", VT_1_4_1_OKV_OBJECT_TYPE_PROJECT_SCOPE,
              "OI", Long.toString(projectId),
              "K", KEY_MAPPING.getOrElse(key, key),
              "V", value)
          .toJavaMap();
      activeObjects.create(ObjectKeyValueAO.class, map);
    }, this.getClass());
  }

  /**
   * These are fixed renames rather than a case rule. For example, ISSUE_FIELDS_JSON maps to
   * issue-field-layout-json, which changing its case alone would not produce.
   */
  private static final HashMap<String, String> KEY_MAPPING = HashMap.of(
      "ENABLED_ISSUE_LINK_TYPE_IDS", "enabled-issue-link-type-ids",
      "issueContextTraceDisplayFormat", "issue-context-trace-display-format",
      "ISSUE_FIELDS_JSON", "issue-field-layout-json"
  );

}
