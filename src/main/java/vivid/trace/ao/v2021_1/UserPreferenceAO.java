/*
 * Maps table USER_PREF. Each row is one preference, value V under key K for user U, and all three
 * columns are non-null.
 */
package vivid.trace.ao.v2021_1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * K and V are preloaded; U is indexed but not preloaded.
 */
@Preload({ UserPreferenceAO.KEY_KEY, UserPreferenceAO.VALUE_KEY })
@Table("USER_PREF")
public interface UserPreferenceAO extends Entity {

  static final String KEY_KEY = "K";
  static final String USER_KEY = "U";
  static final String VALUE_KEY = "V";

  @NotNull
  String getK();
  void setK(String k);

  @Indexed
  @NotNull
  String getU();
  void setU(String u);

  @NotNull
  String getV();
  void setV(String v);

}
