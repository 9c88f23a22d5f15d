// Stand-in for the host (Jira): the in-memory data of the host, loaded from a JSON file.
package host;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The host's users, groups, project roles, projects, issue constants, issues and links,
 * permissions and settings, as plain mutable objects read from a JSON file (see jira-data.json).
 * Issues refer to projects and parents by key, and to issue types, statuses, priorities,
 * resolutions and link types by name.
 */
public class HostData {
    public String version;
    public boolean issueLinkingEnabled = true;
    public boolean subTasksEnabled = true;
    /** Licensed user limit per application key ("jira-software", "jira-core", ...); -1 is unlimited. */
    public Map<String, Integer> licenseUserLimits = new LinkedHashMap<>();
    public List<User> users = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    /** Global permission key (ADMINISTER, SYSTEM_ADMIN) to the names of the groups that hold it. */
    public Map<String, List<String>> globalPermissions = new LinkedHashMap<>();
    public List<Role> projectRoles = new ArrayList<>();
    /**
     * Scheme name to project permission key (BROWSE_PROJECTS, ...) to holders: "group:NAME",
     * "role:NAME", "user:NAME" or "anyone".
     */
    public Map<String, Map<String, List<String>>> permissionSchemes = new LinkedHashMap<>();
    public List<Project> projects = new ArrayList<>();
    public List<IssueType> issueTypes = new ArrayList<>();
    public List<Constant> priorities = new ArrayList<>();
    public List<Constant> statuses = new ArrayList<>();
    public List<Constant> resolutions = new ArrayList<>();
    public List<LinkType> issueLinkTypes = new ArrayList<>();
    public List<Issue> issues = new ArrayList<>();
    public List<Link> issueLinks = new ArrayList<>();
    public PluginSettingsData pluginSettings = new PluginSettingsData();
    /** Custom fields created at run time; not read from the file. */
    @JsonIgnore
    public List<CustomFieldData> customFields = new ArrayList<>();

    public static class User {
        public String name;
        public String displayName;
        public String email;
        public String password;
        public boolean active = true;
        /** The user's time zone id, e.g. "Europe/Berlin"; the JVM's when not given. */
        public String timeZone;
    }

    public static class Group {
        public String name;
        public List<String> members = new ArrayList<>();
    }

    public static class Role {
        public long id;
        public String name;
        public String description;
    }

    public static class RoleMembers {
        public List<String> users = new ArrayList<>();
        public List<String> groups = new ArrayList<>();
    }

    public static class Project {
        public long id;
        public String key;
        public String name;
        public String lead;
        /** Ids of the issue types the project uses. */
        public List<String> issueTypes = new ArrayList<>();
        public String permissionScheme;
        /** Project role name to its members in this project. */
        public Map<String, RoleMembers> roles = new LinkedHashMap<>();
    }

    /** An issue constant: priority, status or resolution. */
    public static class Constant {
        public String id;
        public String name;
        public String description;
        public String iconUrl;
    }

    public static class IssueType extends Constant {
        public boolean subtask;
    }

    public static class LinkType {
        public long id;
        public String name;
        public String inward;
        public String outward;
    }

    public static class Issue {
        public long id;
        public String key;
        public String project;
        public String issueType;
        public String summary;
        public String status;
        public String priority;
        public String resolution;
        public String assignee;
        public String reporter;
        /** The creator; the reporter when not given. */
        public String creator;
        public Date created;
        public Date updated;
        public Date dueDate;
        public Date resolutionDate;
        /** Key of the parent issue of a sub-task. */
        public String parent;
    }

    public static class Link {
        public long id;
        public String type;
        public String source;
        public String destination;
    }

    /**
     * Legacy plugin settings: the global settings, and the settings of each key given to
     * PluginSettingsFactory.createSettingsForKey. Values are strings, lists or maps.
     */
    public static class PluginSettingsData {
        public Map<String, Object> global = new LinkedHashMap<>();
        public Map<String, Map<String, Object>> byKey = new LinkedHashMap<>();
    }

    /** A custom field created at run time. */
    public static class CustomFieldData {
        public long id;
        public String name;
        public String description;
        /** Complete module keys of the field's type and searcher. */
        public String typeKey;
        public String searcherKey;
        /** Whether the field has the global context (the only context the host creates). */
        public boolean global;
        /** Issue type ids; empty for all issue types. */
        public List<String> issueTypeIds = new ArrayList<>();
        /** Managed configuration state. */
        public boolean managed;
        public String accessLevel = "ADMIN";
        public String managedDescriptionI18nKey;
    }

    public static HostData load(File file) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        return mapper.readValue(file, HostData.class);
    }

    public User user(String name) {
        for (User u : users) if (u.name.equals(name)) return u;
        return null;
    }

    public Group group(String name) {
        for (Group g : groups) if (g.name.equals(name)) return g;
        return null;
    }

    public Role role(long id) {
        for (Role r : projectRoles) if (r.id == id) return r;
        return null;
    }

    public Project project(String key) {
        for (Project p : projects) if (p.key.equals(key)) return p;
        return null;
    }

    public Project project(long id) {
        for (Project p : projects) if (p.id == id) return p;
        return null;
    }

    public Issue issue(String key) {
        for (Issue i : issues) if (i.key.equals(key)) return i;
        return null;
    }

    public Issue issue(long id) {
        for (Issue i : issues) if (i.id == id) return i;
        return null;
    }

    public LinkType linkType(String name) {
        for (LinkType t : issueLinkTypes) if (t.name.equals(name)) return t;
        return null;
    }

    public LinkType linkType(long id) {
        for (LinkType t : issueLinkTypes) if (t.id == id) return t;
        return null;
    }

    public CustomFieldData customField(long id) {
        for (CustomFieldData f : customFields) if (f.id == id) return f;
        return null;
    }

    /** Finds a constant (issue type, priority, status or resolution) by name. */
    public static <T extends Constant> T named(List<T> constants, String name) {
        for (T c : constants) if (c.name.equals(name)) return c;
        return null;
    }

    /** Finds a constant (issue type, priority, status or resolution) by id. */
    public static <T extends Constant> T byId(List<T> constants, String id) {
        for (T c : constants) if (c.id.equals(id)) return c;
        return null;
    }

    public boolean isUserInGroup(String user, String group) {
        Group g = group(group);
        return g != null && g.members.contains(user);
    }

    public boolean isUserInRole(String user, Role role, Project project) {
        RoleMembers m = project.roles.get(role.name);
        if (m == null) return false;
        if (m.users.contains(user)) return true;
        for (String g : m.groups) if (isUserInGroup(user, g)) return true;
        return false;
    }

    /** Whether the user (null for anonymous) holds the project permission through the project's scheme. */
    public boolean hasProjectPermission(String permission, Project project, String user) {
        Map<String, List<String>> scheme = permissionSchemes.get(project.permissionScheme);
        List<String> holders = scheme == null ? null : scheme.get(permission);
        if (holders == null) return false;
        for (String holder : holders) {
            if (holder.equals("anyone")) return true;
            if (user == null) continue;
            String value = holder.substring(holder.indexOf(':') + 1);
            if (holder.startsWith("user:") && value.equals(user)) return true;
            if (holder.startsWith("group:") && isUserInGroup(user, value)) return true;
            if (holder.startsWith("role:")) {
                for (Role r : projectRoles) if (r.name.equals(value) && isUserInRole(user, r, project)) return true;
            }
        }
        return false;
    }

    /** Whether the user is in a group that holds the global permission. */
    public boolean hasGlobalPermission(String permission, String user) {
        // A system administrator also holds the administer permission.
        if (permission.equals("ADMINISTER") && hasGlobalPermission("SYSTEM_ADMIN", user)) return true;
        List<String> holders = globalPermissions.get(permission);
        if (holders == null || user == null) return false;
        for (String g : holders) if (isUserInGroup(user, g)) return true;
        return false;
    }
}
