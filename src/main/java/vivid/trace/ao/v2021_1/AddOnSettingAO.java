/*
 * Maps table ADD_ON_SETTING: each row is a non-null, indexed key K with a non-null value V. A
 * @Preload with no column list loads every column.
 */
package vivid.trace.ao.v2021_1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("ADD_ON_SETTING")
public interface AddOnSettingAO extends Entity {

  static final String KEY_KEY = "K";
  static final String VALUE_KEY = "V";

  @Indexed
  @NotNull
  String getK();
  void setK(String k);

  @NotNull
  String getV();
  void setV(String v);

}
