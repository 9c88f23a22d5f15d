/*
 * Rewrites AccessControlAO rows in place at model version 20210100. upgrade migrates the schema,
 * then visits rows through ActiveObjectz.pagedExecution. For each row it splits the combined
 * object type column into separate type and id columns. It then renames two vocabulary values
 * through translateAspect and translatePrincipalType and leaves other values unchanged.
 */
package vivid.trace.ao.v2021_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import vivid.lib.ActiveObjectz;
import vivid.polypara.annotation.Constant;
import vivid.trace.ao.AccessControlAO;

public class V202101_UpgradeTask_00_AccessControl implements ActiveObjectsUpgradeTask {

  @Constant
  private static final String ACTIVE_OBJECTS_MODEL_VERSION_20210100 = "20210100";
  @Constant(rationale = "Value as extracted from version 1.4")
  private static final String VT_1_4_PROJECT_CONTEXTUAL_TRACE_VISIBILITY = "projectContextualTraceVisibility";
  @Constant(rationale = "Value as extracted from version 2021.1")
  private static final String VT_2021_1_TRACE_VISIBILITY = "trace-visibility";
  @Constant(rationale = "Value as extracted from version 1.4")
  private static final String VT_1_4_PROJECT_ROLE = "projectrole";
  @Constant(rationale = "Value as extracted from version 2021.1")
  private static final String VT_2021_1_PROJECT_ROLE = "project-role";

  @Override
  public ModelVersion getModelVersion() { return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210100); }

  @Override
  public void upgrade(final ModelVersion modelVersion, final ActiveObjects activeObjects) {
    // Migrating first ensures the object id column exists before setObjectId writes to it.
    activeObjects.migrate(AccessControlAO.class);
    ActiveObjectz.pagedExecution(activeObjects, AccessControlAO.class, entity -> {
      // A limit of 2 keeps any later commas inside the id: "project,10,x" gives type "project" and
      // id "10,x".
      String[] ary = entity.getObjectType().split(",", 2);
      entity.setObjectType(ary[0]);
      entity.setObjectId(ary[1]);
      entity.setAspect(translateAspect(entity.getAspect()));
      entity.setPrincipalType(translatePrincipalType(entity.getPrincipalType()));
      // Active Objects setters change only the entity, and save() writes them to the row.
      entity.save();
    }, this.getClass());
  }

  /**
   * Calling equals on the constant lets a null aspect pass through as null instead of throwing.
   */
  private static String translateAspect(String aspect) {
    return VT_1_4_PROJECT_CONTEXTUAL_TRACE_VISIBILITY.equals(aspect) ? VT_2021_1_TRACE_VISIBILITY : aspect;
  }

  private static String translatePrincipalType(String principalType) {
    return VT_1_4_PROJECT_ROLE.equals(principalType) ? VT_2021_1_PROJECT_ROLE : principalType;
  }

}
