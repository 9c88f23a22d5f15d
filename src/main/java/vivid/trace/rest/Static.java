/*
 * Holds constants shared across the REST layer: resource paths under the add-on's REST base URL
 * and a reusable 403 description. The private constructor keeps it from being instantiated.
 */
package vivid.trace.rest;

public class Static {
    // Rest resource paths below base URL <host>/rest/<addon-key>/<version>:
    public static final String ADD_ON_REST_RESOURCE_PATH = "addon";
    /**
     * Nested under the add-on path, giving "addon/license".
     */
    public static final String ADD_ON_LICENSE_REST_RESOURCE_PATH = ADD_ON_REST_RESOURCE_PATH + "/license";
    public static final String GRAPH_REST_RESOURCE_PATH = "graph";
    public static final String PROJECT_REST_RESOURCE_PATH = "project";
    public static final String SYSTEM_REST_RESOURCE_PATH = "system";
    public static final String TRACE_REST_RESOURCE_PATH = "trace";
    public static final String USER_REST_RESOURCE_PATH = "user";

    /**
     * Shared text for 403 responses from endpoints that require Jira system administrator rights.
     */
    public static final String HTTP_403_FORBIDDEN_DESCRIPTION_JIRA_SYSTEM_ADMIN = "Lacking Jira System Administrator privilege";

    private Static() {
    }
}
