/*
 * Maps table PROJECT_CONF. Each row holds one setting for one project, found through the indexed
 * columns K (key) and P (project id), with its value in V.
 */
package vivid.trace.ao.v2021_1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload({ ProjectConfigurationAO.KEY_KEY, ProjectConfigurationAO.VALUE_KEY })
@Table("PROJECT_CONF")
public interface ProjectConfigurationAO extends Entity {

  static final String KEY_KEY = "K";
  static final String PROJECT_ID_KEY = "P";
  static final String VALUE_KEY = "V";

  @Indexed
  @NotNull
  String getK();
  void setK(String k);

  @Indexed
  @NotNull
  long getP();
  void setP(long p);

  // V has no length cap and, unlike K and P, may be null.
  @StringLength(StringLength.UNLIMITED)
  String getV();
  void setV(String v);

}
