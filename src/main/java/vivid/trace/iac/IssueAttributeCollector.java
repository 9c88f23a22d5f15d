package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Collects, for the fields named in a project's issue-fields layout JSON, the attributes of each
 * issue it is given, and remembers the projects and users those attributes refer to. The layout is
 * rows of cells, each naming a field by id, e.g.
 * <code>[[{"id":"issuetype"},{"id":"key"},{"id":"assignee"}]]</code>. Fields the layout names
 * that are not in NAMED_FIELDS_MAP are left out.
 * <p>
 * Attribute values: issue type, priority, resolution and status give their id (looked up in the
 * graph description's maps), project gives the project id as text and user fields the username
 * (looked up in projectMap and userMap), dates give epoch milliseconds, and key and summary their
 * text. An unset field gives null.
 */
public class IssueAttributeCollector {

    /**
     * The built-in fields a layout can name, with how each issue's value is read. Each id's label
     * is the host's "issue.field.&lt;id&gt;" text.
     */
    public static final Map<String, Function<Issue, Object>> NAMED_FIELDS_MAP;
    static {
        final Map<String, Function<Issue, Object>> m = new HashMap<>();
        m.put("assignee", Issue::getAssignee);
        m.put("created", issue -> millis(issue.getCreated()));
        m.put("creator", Issue::getCreator);
        m.put("duedate", issue -> millis(issue.getDueDate()));
        m.put("issuetype", Issue::getIssueTypeId);
        m.put("key", Issue::getKey);
        m.put("priority", issue -> issue.getPriority() == null ? null : issue.getPriority().getId());
        m.put("project", Issue::getProjectObject);
        m.put("reporter", Issue::getReporter);
        m.put("resolution", issue -> issue.getResolution() == null ? null : issue.getResolution().getId());
        m.put("resolutiondate", issue -> millis(issue.getResolutionDate()));
        m.put("status", issue -> issue.getStatus().getId());
        m.put("summary", Issue::getSummary);
        m.put("updated", issue -> millis(issue.getUpdated()));
        NAMED_FIELDS_MAP = Collections.unmodifiableMap(m);
    }

    private static final List<String> USER_FIELDS = Arrays.asList("assignee", "creator", "reporter");

    /**
     * The field ids in layout order, each once.
     */
    private final Set<String> fieldIds = new LinkedHashSet<>();
    private final Map<String, Map<String, String>> projectMap = new HashMap<>();
    private final Map<String, Map<String, String>> userMap = new HashMap<>();

    public IssueAttributeCollector(final String issueFieldsJson) throws IOException {
        final List<List<Map<String, Object>>> rows = new ObjectMapper().readValue(
            issueFieldsJson, new TypeReference<List<List<Map<String, Object>>>>() {});
        for (List<Map<String, Object>> row : rows) {
            for (Map<String, Object> cell : row) {
                fieldIds.add(String.valueOf(cell.get("id")));
            }
        }
    }

    private static Long millis(final Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * The issue's attributes for the layout's fields, keyed by field id. The project and users they
     * name are added to projectMap and userMap.
     */
    public Map<String, Object> collect(final Issue issue) {
        final Map<String, Object> attributes = new LinkedHashMap<>();
        for (String id : fieldIds) {
            final Function<Issue, Object> field = NAMED_FIELDS_MAP.get(id);
            if (field == null) continue;
            Object value = field.apply(issue);
            if (value instanceof ApplicationUser) {
                final ApplicationUser user = (ApplicationUser) value;
                userMap.put(user.getUsername(), Collections.singletonMap("name", user.getDisplayName()));
                value = user.getUsername();
            } else if (value instanceof Project) {
                final Project project = (Project) value;
                final Map<String, String> entry = new HashMap<>();
                entry.put("key", project.getKey());
                entry.put("name", project.getName());
                projectMap.put(project.getId().toString(), entry);
                value = project.getId().toString();
            }
            attributes.put(id, value);
        }
        return attributes;
    }

    public boolean includeIssuePriorityMap() {
        return fieldIds.contains("priority");
    }

    public boolean includeIssueResolutionMap() {
        return fieldIds.contains("resolution");
    }

    public boolean includeIssueStatusMap() {
        return fieldIds.contains("status");
    }

    public boolean includeIssueTypeMap() {
        return fieldIds.contains("issuetype");
    }

    public boolean includeProjectMap() {
        return fieldIds.contains("project");
    }

    public boolean includeUserMap() {
        for (String id : USER_FIELDS) {
            if (fieldIds.contains(id)) return true;
        }
        return false;
    }

    /**
     * Project id (as text) to its "key" and "name", for the projects of the issues collected so far.
     */
    public Map<String, Map<String, String>> projectMap() {
        return projectMap;
    }

    /**
     * Username to its display "name", for the users named by the issues collected so far.
     */
    public Map<String, Map<String, String>> userMap() {
        return userMap;
    }
}
