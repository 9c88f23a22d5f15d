/*
 * Maps table TRACE_CONF: a named entry N with unlimited-length content C, owned by user U, which
 * is indexed for lookups by user.
 */
package vivid.trace.ao.v2021_1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * Only N is preloaded, so C, which may be large, is left out of the eager load.
 */
@Preload(TraceConfAO.NAME_KEY)
@Table("TRACE_CONF")
public interface TraceConfAO extends Entity {

  String CONFIGURATION_KEY = "C";
  String NAME_KEY = "N";
  String USER_KEY = "U";

  @StringLength(StringLength.UNLIMITED)
  @NotNull
  String getC();
  void setC(String c);

  @NotNull
  String getN();
  void setN(String n);

  @Indexed
  @NotNull
  String getU();
  void setU(String u);

}
