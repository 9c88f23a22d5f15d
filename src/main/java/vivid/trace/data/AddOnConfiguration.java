/*
 * Gathers the keys, defaults and lowest accepted values for add-on wide settings as static
 * constants; the class cannot be instantiated and holds no state.
 */
package vivid.trace.data;

import vivid.polypara.annotation.Constant;

public class AddOnConfiguration {
    private AddOnConfiguration() { }

    // AO constants
    @Constant
    public static final String ADD_ON_CONFIGURATION_OBJECT_TYPE = "addon";
    /**
     * Fixed object id that, paired with the addon object type, addresses the add-on level settings
     * record.
     */
    @Constant
    public static final String ADD_ON_CONFIGURATION_OBJECT_AO_ID = "0";

    // Maximum time we will allow to process a graph traversal.
    @Constant
    public static final String GRAPH_TRAVERSAL_TIME_LIMIT_KEY = "graph-traversal-time-limit";
    /**
     * Default applied when no traversal time limit is stored, with 1 as the lowest accepted value.
     */
    public static final int GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT = 3000;
    public static final int GRAPH_TRAVERSAL_TIME_LIMIT_MIN_VALUE = 1;

    // Soft-maximum number of issues.
    @Constant
    public static final String ISSUE_COUNT_SOFT_MAXIMUM_KEY = "issue-count-soft-maximum";
    /**
     * Default soft maximum issue count, with 1 as the lowest accepted value.
     */
    public static final int ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT = 1000;
    public static final int ISSUE_COUNT_SOFT_MAXIMUM_MIN_VALUE = 1;

    @Constant
    public static final String VIVID_ISSUED_LICENSE_SETTINGS_KEY = "vivid-issued-license";
}
