/*
 * Defines the request keys for a trace configuration, each with a human-readable description, plus
 * default values. The default configuration JSON is split into PRE, MID and POST pieces so a
 * caller can splice the issue link type list between PRE and MID and the artifact type list
 * between MID and POST. List-valued settings are themselves JSON text carried inside JSON strings.
 */
package vivid.trace.data;

import org.apache.commons.lang.StringEscapeUtils;

import vivid.polypara.annotation.Constant;

public class TraceConfiguration {
    private TraceConfiguration() { }

    public static final String DESCRIPTION_ARTIFACT_TYPES_KEY =
            "Enable and follow only certain artifact types during tracing.";
    @Constant
    public static final String ARTIFACT_TYPES_KEY = "artifactTypes";

    public static final String DESCRIPTION_DIRECTIONS_KEY =
            "Relationship directions to follow during tracing. An empty value indicates all directions.";
    @Constant
    public static final String DIRECTIONS_KEY = "directions";

    public static final String DESCRIPTION_DISTANCE_KEY =
            "Number of hops away from the seed issues as the outer limit to run the trace. "
            + "An empty value indicates unlimited distance.";
    @Constant
    public static final String DISTANCE_KEY = "distance";

    public static final String DESCRIPTION_INCLUDE_SEED_ISSUES_KEY =
            "When true, include seed issues in the results.";
    @Constant
    public static final String INCLUDE_SEED_ISSUES_KEY = "includeSeedIssues";

    public static final String DESCRIPTION_ISSUE_FIELDS_JSON_KEY =
            "Issues in the trace results bear these issue fields data.";
    @Constant
    public static final String ISSUE_FIELDS_JSON_KEY = "issueFieldsJson";

    public static final String DESCRIPTION_ISSUE_LINK_TYPES_KEY =
            "Enable and follow only certain issue link types during tracing.";
    @Constant
    public static final String ISSUE_LINK_TYPES_KEY = "issueLinkTypes";

    @Constant
    public static final String LABEL_ORPHANS_KEY = "labelOrphans";

    public static final String DESCRIPTION_RELATIONS_SEED_ISSUE_ARG_KEY =
            "An argument passed to relations() whose issue results become the seed issues for the trace";
    @Constant
    public static final String RELATIONS_SEED_ISSUE_ARG_KEY = "relationsSeedIssuesArg";

    @Constant
    public static final String SHOW_RELATIONSHIP_LABELS_KEY = "showRelationshipLabels";

    /**
     * Default field layout: an array of rows, here one row showing issue type and key.
     */
    public static final String DEFAULT_ISSUE_FIELDS_JSON =
        "[" +
            "[" +
                "{\"id\":\"issuetype\"}," +
                "{\"id\":\"key\"}" +
            "]" +
        "]";
    /**
     * The four direction names, used as the default set so a fresh configuration follows them all.
     */
    private static final String ALL_DIRECTIONS_JSON =
        "["
        + "\"inward\", "
        + "\"outward\", "
        + "\"parents\", "
        + "\"subtasks\""
        + "]";
    public static final String DEFAULT_DIRECTIONS_JSON = ALL_DIRECTIONS_JSON;
    private static final String GRAPH_DIRECTION_RIGHT = "right";
    public static final String DEFAULT_GRAPH_DIRECTION = GRAPH_DIRECTION_RIGHT;
    /**
     * Opens the default configuration; the directions and field-layout JSON are embedded as string
     * values, so escapeJavaScript backslash-escapes their inner double quotes. Distance is the
     * empty string, which the distance description treats as unlimited. The piece ends inside an
     * open string and array for the link type list.
     */
    public static final String DEFAULT_TRACE_CONFIGURATION_PRE =
        "{" +
            "\"configuration\": {" +
                "\"" + DIRECTIONS_KEY + "\": \"" +
                    StringEscapeUtils.escapeJavaScript(DEFAULT_DIRECTIONS_JSON) +
                "\"," +
                "\"" + DISTANCE_KEY + "\": \"\"," +
                "\"graphDirection\": \"" + DEFAULT_GRAPH_DIRECTION + "\"," +
                "\"includeSeedIssues\": true," +
                "\"" + ISSUE_FIELDS_JSON_KEY + "\": \"" +
                    StringEscapeUtils.escapeJavaScript(DEFAULT_ISSUE_FIELDS_JSON) +
                "\"," +
                "\"" + ISSUE_LINK_TYPES_KEY + "\": \"[";
    /**
     * Closes the link type list and opens the artifact type list; the inserted text must be bare
     * list items, such as "1","2", or the result is not valid JSON.
     */
    public static final String DEFAULT_TRACE_CONFIGURATION_MID =
        "]\"," +
        "\"" + ARTIFACT_TYPES_KEY + "\": \"[";
    /**
     * Closes the artifact type list, then sets an empty relations seed argument, orphan labelling
     * on and outward relationship labels, and closes both objects.
     */
    public static final String DEFAULT_TRACE_CONFIGURATION_POST =
        "]\"," +
        "\"" + LABEL_ORPHANS_KEY + "\": true," +
        "\"" + RELATIONS_SEED_ISSUE_ARG_KEY + "\": \"\"," +
        "\"" + SHOW_RELATIONSHIP_LABELS_KEY + "\": \"outward\"" +
            "}" +
        "}";
}
