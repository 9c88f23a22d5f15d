/*
 * Holds the key string for the trace visibility access-control setting.
 */
package vivid.trace.data;

import vivid.polypara.annotation.Constant;

public class AccessControl {
    private AccessControl() { }

    @Constant
    public static final String TRACE_VISIBILITY = "trace-visibility";
}
