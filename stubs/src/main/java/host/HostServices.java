// Stand-in for the host (Jira, SAL, UPM, plugin framework): in-memory services over HostData.
package host;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.event.group.GroupDeletedEvent;
import com.atlassian.crowd.event.user.UserDeletedEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItem;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.event.ProjectDeletedEvent;
import com.atlassian.jira.event.role.ProjectRoleDeletedEvent;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.license.LicenseDetails;
import com.atlassian.jira.license.LicensedApplications;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.template.TemplateSource;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.timezone.TimeZoneInfo;
import com.atlassian.jira.timezone.TimeZoneService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.webresource.UrlMode;
import com.atlassian.plugin.webresource.WebResourceUrlProvider;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * The host services the add-on takes, working over one HostData. {@link #services()} hands them
 * out by interface; the deletion methods change the data and publish Jira's deletion events.
 */
public class HostServices {
    private final HostData data;
    private final String baseUrl;
    /** Installed custom field type and searcher modules by complete module key. */
    final Map<String, CustomFieldType<?, ?>> customFieldTypes = new ConcurrentHashMap<>();
    final Map<String, CustomFieldSearcher> customFieldSearchers = new ConcurrentHashMap<>();

    public final Authentication authenticationContext = new Authentication();
    public final Events eventPublisher = new Events();
    public final PluginLicenses pluginLicenseManager = new PluginLicenses();
    public final Xsrf xsrfTokenGenerator = new Xsrf();
    public final PageBuilder pageBuilderService = new PageBuilder();
    public final Reindex reindexMessageManager = new Reindex();
    public final I18n i18n = new I18n();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    /**
     * @param baseUrl the host's base URL, e.g. {@code http://localhost:2990/jira}
     */
    public HostServices(HostData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
        Users users = new Users();
        Projects projects = new Projects();
        Constants constants = new Constants();
        Links links = new Links();
        CustomFields customFields = new CustomFields();
        HostSearch search = new HostSearch(this);
        Object passedOn = new PassedOn();

        services.put(JiraAuthenticationContext.class, authenticationContext);
        services.put(UserManager.class, users);
        services.put(GroupManager.class, users);
        services.put(GlobalPermissionManager.class, users);
        services.put(ProjectManager.class, projects);
        services.put(ProjectRoleManager.class, projects);
        services.put(PermissionManager.class, projects);
        services.put(IssueTypeManager.class, constants);
        services.put(PriorityManager.class, constants);
        services.put(ResolutionManager.class, constants);
        services.put(StatusManager.class, constants);
        services.put(SubTaskManager.class, constants);
        services.put(IssueLinkManager.class, links);
        services.put(IssueLinkTypeManager.class, links);
        services.put(JqlIssueSupport.class, links);
        services.put(CustomFieldManager.class, customFields);
        services.put(ManagedConfigurationItemService.class, customFields);
        services.put(ReindexMessageManager.class, reindexMessageManager);
        services.put(JiraLicenseService.class, (JiraLicenseService) () -> Collections.singletonList(new Licence()));
        services.put(TimeZoneService.class, (TimeZoneService) this::timeZone);
        services.put(DateTimeFormatterFactory.class, (DateTimeFormatterFactory) () -> new Formatter(TimeZone.getDefault(), null));
        services.put(ApplicationProperties.class, new Application());
        services.put(I18nResolver.class, i18n);
        services.put(PluginSettingsFactory.class, new Settings());
        services.put(PluginLicenseManager.class, pluginLicenseManager);
        services.put(XsrfTokenGenerator.class, xsrfTokenGenerator);
        services.put(LoginUriProvider.class, (LoginUriProvider) this::loginUri);
        services.put(WebSudoManager.class, new WebSudo());
        services.put(EventPublisher.class, eventPublisher);
        services.put(PluginAccessor.class, new PluginAccessor() {});
        services.put(VelocityTemplatingEngine.class, new Velocity());
        services.put(PageBuilderService.class, pageBuilderService);
        services.put(WebResourceUrlProvider.class, (WebResourceUrlProvider) (key, name, mode) ->
            baseUrl + "/download/resources/" + key + "/" + name);
        services.put(SearchService.class, search);
        services.put(JqlQueryParser.class, search);
        services.put(JqlOperandResolver.class, search);
        services.put(DoubleConverter.class, passedOn);
        services.put(CustomFieldInputHelper.class, passedOn);
        services.put(I18nHelper.BeanFactory.class, passedOn);
        services.put(FieldVisibilityManager.class, passedOn);
    }

    /** Every service by the interface the add-on takes it as. */
    public Map<Class<?>, Object> services() {
        return services;
    }

    public HostData data() {
        return data;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The active user with this name and password, or null. */
    public ApplicationUser authenticate(String username, String password) {
        HostData.User u = data.user(username);
        return u != null && u.active && u.password != null && u.password.equals(password) ? new HostObjects.User(u) : null;
    }

    /** The installed plugin of this key. */
    public Plugin plugin(String key) {
        return () -> key;
    }

    /**
     * Installs a custom field type module under its complete key ("plugin:module"), handing a
     * calculated type its descriptor first.
     */
    public void addCustomFieldType(String completeKey, CustomFieldType<?, ?> type) {
        if (type instanceof CalculatedCFType) {
            ((CalculatedCFType<?, ?>) type).init(() -> completeKey);
        }
        customFieldTypes.put(completeKey, type);
    }

    /** Installs a custom field searcher module under its complete key, handing it its descriptor. */
    public void addCustomFieldSearcher(String completeKey, CustomFieldSearcher searcher) {
        searcher.init(() -> completeKey.substring(completeKey.indexOf(':') + 1));
        customFieldSearchers.put(completeKey, searcher);
    }

    // Views of the data, null for null or unknown records.

    public ApplicationUser user(String name) {
        HostData.User u = name == null ? null : data.user(name);
        return u == null ? null : new HostObjects.User(u);
    }

    public Project project(HostData.Project p) {
        return p == null ? null : new HostObjects.ProjectImpl(p);
    }

    public Issue issue(HostData.Issue i) {
        return i == null ? null : new HostObjects.IssueImpl(this, i);
    }

    public HostObjects.Constant constant(HostData.Constant c) {
        if (c == null) return null;
        return c instanceof HostData.IssueType ? new HostObjects.IssueTypeImpl(this, (HostData.IssueType) c) : new HostObjects.Constant(c);
    }

    public CustomField customField(HostData.CustomFieldData f) {
        return f == null ? null : new HostObjects.CustomFieldImpl(this, f);
    }

    private ProjectRole role(HostData.Role r) {
        return r == null ? null : new HostObjects.RoleImpl(r);
    }

    private static String name(ApplicationUser user) {
        return user == null ? null : user.getUsername();
    }

    // Deletions. Lists are replaced rather than changed, so readers iterating them are not disturbed.

    /** Deletes the project with its issues and their links, then publishes ProjectDeletedEvent. */
    public void deleteProject(String key) {
        HostData.Project p = data.project(key);
        Set<String> issueKeys = new LinkedHashSet<>();
        for (HostData.Issue i : data.issues) if (i.project.equals(key)) issueKeys.add(i.key);
        List<HostData.Link> issueLinks = new ArrayList<>(data.issueLinks);
        issueLinks.removeIf(l -> issueKeys.contains(l.source) || issueKeys.contains(l.destination));
        data.issueLinks = issueLinks;
        List<HostData.Issue> issues = new ArrayList<>(data.issues);
        issues.removeIf(i -> issueKeys.contains(i.key));
        data.issues = issues;
        List<HostData.Project> projects = new ArrayList<>(data.projects);
        projects.remove(p);
        data.projects = projects;
        eventPublisher.publish(new ProjectDeletedEvent(p.id));
    }

    /** Deletes the user from the users, groups and project roles, then publishes UserDeletedEvent. */
    public void deleteUser(String name) {
        List<HostData.User> users = new ArrayList<>(data.users);
        users.remove(data.user(name));
        data.users = users;
        for (HostData.Group g : data.groups) g.members = without(g.members, name);
        for (HostData.Project p : data.projects) {
            for (HostData.RoleMembers m : p.roles.values()) m.users = without(m.users, name);
        }
        removeHolder("user:" + name);
        eventPublisher.publish(new UserDeletedEvent(name));
    }

    /** Deletes the group from the groups, project roles and permissions, then publishes GroupDeletedEvent. */
    public void deleteGroup(String name) {
        List<HostData.Group> groups = new ArrayList<>(data.groups);
        groups.remove(data.group(name));
        data.groups = groups;
        for (HostData.Project p : data.projects) {
            for (HostData.RoleMembers m : p.roles.values()) m.groups = without(m.groups, name);
        }
        for (Map.Entry<String, List<String>> e : data.globalPermissions.entrySet()) e.setValue(without(e.getValue(), name));
        removeHolder("group:" + name);
        eventPublisher.publish(new GroupDeletedEvent(name));
    }

    /** Deletes the project role from the roles, projects and permissions, then publishes ProjectRoleDeletedEvent. */
    public void deleteProjectRole(long id) {
        HostData.Role r = data.role(id);
        List<HostData.Role> roles = new ArrayList<>(data.projectRoles);
        roles.remove(r);
        data.projectRoles = roles;
        for (HostData.Project p : data.projects) {
            Map<String, HostData.RoleMembers> members = new LinkedHashMap<>(p.roles);
            members.remove(r.name);
            p.roles = members;
        }
        removeHolder("role:" + r.name);
        eventPublisher.publish(new ProjectRoleDeletedEvent(role(r)));
    }

    private static List<String> without(List<String> list, String item) {
        List<String> copy = new ArrayList<>(list);
        copy.remove(item);
        return copy;
    }

    /** Removes a holder from every permission of every scheme. */
    private void removeHolder(String holder) {
        for (Map<String, List<String>> scheme : data.permissionSchemes.values()) {
            for (Map.Entry<String, List<String>> e : scheme.entrySet()) e.setValue(without(e.getValue(), holder));
        }
    }

    private TimeZoneInfo timeZone(ApplicationUser user) {
        HostData.User u = user == null ? null : data.user(user.getUsername());
        String id = u != null && u.timeZone != null ? u.timeZone : TimeZone.getDefault().getID();
        return () -> id;
    }

    private URI loginUri(URI returnUri) {
        try {
            return URI.create(baseUrl + "/login.jsp?os_destination=" + URLEncoder.encode(returnUri.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user of the current request, kept per thread; the runner sets it for each request. */
    public class Authentication implements JiraAuthenticationContext {
        private final ThreadLocal<ApplicationUser> user = new ThreadLocal<>();

        @Override public ApplicationUser getLoggedInUser() { return user.get(); }
        @Override public boolean isLoggedInUser() { return user.get() != null; }
        @Override public void setLoggedInUser(ApplicationUser u) { user.set(u); }
        @Override public I18nHelper getI18nHelper() { return i18n; }
    }

    /** Users, groups and global permissions. */
    class Users implements UserManager, GroupManager, GlobalPermissionManager {
        @Override public ApplicationUser getUserByName(String userName) { return user(userName); }
        /** A user's key is the name. */
        @Override public ApplicationUser getUserByKey(String userKey) { return user(userKey); }

        @Override
        public Collection<ApplicationUser> getAllApplicationUsers() {
            List<ApplicationUser> all = new ArrayList<>();
            for (HostData.User u : data.users) all.add(new HostObjects.User(u));
            return all;
        }

        @Override
        public Collection<Group> getAllGroups() {
            List<Group> all = new ArrayList<>();
            for (HostData.Group g : data.groups) all.add(new HostObjects.GroupImpl(g));
            return all;
        }

        @Override
        public Group getGroup(String groupName) {
            HostData.Group g = data.group(groupName);
            return g == null ? null : new HostObjects.GroupImpl(g);
        }

        @Override
        public boolean isUserInGroup(ApplicationUser user, String groupName) {
            return user != null && data.isUserInGroup(user.getUsername(), groupName);
        }

        @Override
        public boolean isUserInGroup(ApplicationUser user, Group group) {
            return group != null && isUserInGroup(user, group.getName());
        }

        @Override
        public boolean hasPermission(GlobalPermissionKey key, ApplicationUser user) {
            return data.hasGlobalPermission(key.getKey(), name(user));
        }
    }

    /** Projects, project roles and project permissions. */
    class Projects implements ProjectManager, ProjectRoleManager, PermissionManager {
        @Override public List<Project> getProjects() { return getProjectObjects(); }

        @Override
        public List<Project> getProjectObjects() {
            List<Project> all = new ArrayList<>();
            for (HostData.Project p : data.projects) all.add(project(p));
            return all;
        }

        @Override public Project getProjectObj(Long id) { return project(data.project(id)); }
        @Override public Project getProjectObjByKey(String key) { return project(data.project(key)); }

        @Override
        public Collection<ProjectRole> getProjectRoles() {
            List<ProjectRole> all = new ArrayList<>();
            for (HostData.Role r : data.projectRoles) all.add(role(r));
            return all;
        }

        @Override public ProjectRole getProjectRole(Long id) { return role(data.role(id)); }

        @Override
        public boolean isUserInProjectRole(ApplicationUser user, ProjectRole projectRole, Project project) {
            HostData.Role r = data.role(projectRole.getId());
            HostData.Project p = data.project(project.getId());
            return user != null && r != null && p != null && data.isUserInRole(user.getUsername(), r, p);
        }

        @Override
        public boolean hasPermission(ProjectPermissionKey key, Project project, ApplicationUser user) {
            HostData.Project p = data.project(project.getId());
            return p != null && data.hasProjectPermission(key.permissionKey(), p, name(user));
        }

        @Override
        public boolean hasPermission(ProjectPermissionKey key, Issue issue, ApplicationUser user) {
            return hasPermission(key, issue.getProjectObject(), user);
        }

        @Override
        public Collection<Project> getProjects(ProjectPermissionKey key, ApplicationUser user) {
            List<Project> result = new ArrayList<>();
            for (HostData.Project p : data.projects) {
                if (data.hasProjectPermission(key.permissionKey(), p, name(user))) result.add(project(p));
            }
            return result;
        }
    }

    /** Issue types, priorities, resolutions, statuses and the sub-task switch. */
    class Constants implements IssueTypeManager, PriorityManager, ResolutionManager, StatusManager, SubTaskManager {
        @Override
        public Collection<IssueType> getIssueTypes() {
            List<IssueType> all = new ArrayList<>();
            for (HostData.IssueType t : data.issueTypes) all.add((IssueType) constant(t));
            return all;
        }

        @Override public IssueType getIssueType(String id) { return (IssueType) constant(HostData.byId(data.issueTypes, id)); }

        @Override
        public List<Priority> getPriorities() {
            List<Priority> all = new ArrayList<>();
            for (HostData.Constant c : data.priorities) all.add(constant(c));
            return all;
        }

        @Override
        public List<Resolution> getResolutions() {
            List<Resolution> all = new ArrayList<>();
            for (HostData.Constant c : data.resolutions) all.add(constant(c));
            return all;
        }

        @Override
        public Collection<Status> getStatuses() {
            List<Status> all = new ArrayList<>();
            for (HostData.Constant c : data.statuses) all.add(constant(c));
            return all;
        }

        @Override public boolean isSubTasksEnabled() { return data.subTasksEnabled; }
    }

    /** Issue links, link types, the linking switch, and issue look-ups for JQL. */
    class Links implements IssueLinkManager, IssueLinkTypeManager, JqlIssueSupport {
        @Override public boolean isLinkingEnabled() { return data.issueLinkingEnabled; }

        @Override
        public List<IssueLink> getInwardLinks(Long issueId) {
            HostData.Issue i = data.issue(issueId);
            List<IssueLink> result = new ArrayList<>();
            for (HostData.Link l : data.issueLinks) if (i != null && l.destination.equals(i.key)) result.add(new HostObjects.LinkImpl(HostServices.this, l));
            return result;
        }

        @Override
        public List<IssueLink> getOutwardLinks(Long issueId) {
            HostData.Issue i = data.issue(issueId);
            List<IssueLink> result = new ArrayList<>();
            for (HostData.Link l : data.issueLinks) if (i != null && l.source.equals(i.key)) result.add(new HostObjects.LinkImpl(HostServices.this, l));
            return result;
        }

        @Override
        public Collection<IssueLinkType> getIssueLinkTypes() {
            List<IssueLinkType> all = new ArrayList<>();
            for (HostData.LinkType t : data.issueLinkTypes) all.add(new HostObjects.LinkTypeImpl(t));
            return all;
        }

        @Override
        public IssueLinkType getIssueLinkType(Long id) {
            HostData.LinkType t = data.linkType(id);
            return t == null ? null : new HostObjects.LinkTypeImpl(t);
        }

        @Override public Issue getIssue(long id, ApplicationUser user) { return browsable(issue(data.issue(id)), user); }
        @Override public Issue getIssue(long id) { return issue(data.issue(id)); }
        @Override public Issue getIssue(String issueKey, ApplicationUser user) { return browsable(issue(data.issue(issueKey)), user); }
        @Override public Issue getIssue(String issueKey) { return issue(data.issue(issueKey)); }

        private Issue browsable(Issue issue, ApplicationUser user) {
            return issue != null && data.hasProjectPermission("BROWSE_PROJECTS", data.project(issue.getProjectObject().getKey()), name(user)) ? issue : null;
        }
    }

    /** Custom fields created at run time, and their managed configuration (locks). */
    class CustomFields implements CustomFieldManager, ManagedConfigurationItemService {
        private long nextId = 10000;

        @Override
        public List<CustomField> getCustomFieldObjects() {
            List<CustomField> all = new ArrayList<>();
            for (HostData.CustomFieldData f : data.customFields) all.add(customField(f));
            return all;
        }

        @Override public CustomFieldType<?, ?> getCustomFieldType(String key) { return customFieldTypes.get(key); }
        @Override public CustomFieldSearcher getCustomFieldSearcher(String key) { return customFieldSearchers.get(key); }

        @Override
        public synchronized CustomField createCustomField(String fieldName, String description, CustomFieldType<?, ?> fieldType,
                                                          CustomFieldSearcher customFieldSearcher, List<IssueContext> contexts,
                                                          List<IssueType> issueTypes) {
            HostData.CustomFieldData f = new HostData.CustomFieldData();
            f.id = nextId++;
            f.name = fieldName;
            f.description = description;
            f.typeKey = fieldType.getKey();
            for (Map.Entry<String, CustomFieldSearcher> e : customFieldSearchers.entrySet()) {
                if (e.getValue() == customFieldSearcher) f.searcherKey = e.getKey();
            }
            f.global = contexts.contains(GlobalIssueContext.getInstance());
            for (IssueType t : issueTypes) {
                if (t == null) {
                    f.issueTypeIds.clear();
                    break;
                }
                f.issueTypeIds.add(t.getId());
            }
            List<HostData.CustomFieldData> fields = new ArrayList<>(data.customFields);
            fields.add(f);
            data.customFields = fields;
            return customField(f);
        }

        @Override
        public synchronized void removeCustomField(CustomField customField) {
            List<HostData.CustomFieldData> fields = new ArrayList<>(data.customFields);
            fields.remove(data.customField(customField.getIdAsLong()));
            data.customFields = fields;
        }

        /** The host caches nothing. */
        @Override public void refresh() {}

        @Override
        public ManagedConfigurationItem getManagedCustomField(CustomField customField) {
            HostData.CustomFieldData f = data.customField(customField.getIdAsLong());
            return new ManagedConfigurationItem("customfield_" + f.id, f.managed,
                ConfigurationItemAccessLevel.valueOf(f.accessLevel), f.managedDescriptionI18nKey);
        }

        @Override
        public ServiceOutcome<ManagedConfigurationItem> updateManagedConfigurationItem(ManagedConfigurationItem item) {
            SimpleErrorCollection errors = new SimpleErrorCollection();
            HostData.CustomFieldData f = item.getItemId().startsWith("customfield_")
                ? data.customField(Long.parseLong(item.getItemId().substring("customfield_".length()))) : null;
            if (f == null) {
                errors.addErrorMessage("No configuration item " + item.getItemId());
                return new ServiceOutcome<>(errors, null);
            }
            f.managed = item.isManaged();
            f.accessLevel = item.getConfigurationItemAccessLevel().name();
            f.managedDescriptionI18nKey = item.getDescriptionI18nKey();
            return new ServiceOutcome<>(errors, item);
        }
    }

    /** Re-index notices queued for administrators. */
    public static class Reindex implements ReindexMessageManager {
        public final List<String> messages = new CopyOnWriteArrayList<>();

        @Override public void pushMessage(ApplicationUser user, String i18nTask) { messages.add(i18nTask); }
    }

    /** The host's licence: its user limit per application. */
    class Licence implements LicenseDetails, LicensedApplications {
        @Override public LicensedApplications getLicensedApplications() { return this; }

        @Override
        public Set<ApplicationKey> getKeys() {
            Set<ApplicationKey> keys = new LinkedHashSet<>();
            for (String k : data.licenseUserLimits.keySet()) keys.add(ApplicationKey.valueOf(k));
            return keys;
        }

        @Override
        public int getUserLimit(ApplicationKey key) {
            Integer limit = data.licenseUserLimits.get(key.value());
            return limit == null ? 0 : limit;
        }
    }

    /** Formats dates as the host's date pickers show them ("d/MMM/yy", with " h:mm a" for date-times). */
    class Formatter implements DateTimeFormatter {
        private final TimeZone zone;
        private final DateTimeStyle style;

        Formatter(TimeZone zone, DateTimeStyle style) {
            this.zone = zone;
            this.style = style;
        }

        @Override
        public DateTimeFormatter forLoggedInUser() {
            return new Formatter(TimeZone.getTimeZone(timeZone(authenticationContext.getLoggedInUser()).getTimeZoneId()), style);
        }

        @Override public DateTimeFormatter withStyle(DateTimeStyle s) { return new Formatter(zone, s); }

        @Override
        public String format(Date date) {
            SimpleDateFormat format = new SimpleDateFormat(style == DateTimeStyle.DATE ? "d/MMM/yy" : "d/MMM/yy h:mm a", Locale.ENGLISH);
            format.setTimeZone(zone);
            return format.format(date);
        }
    }

    class Application implements ApplicationProperties {
        @Override public String getBaseUrl(com.atlassian.sal.api.UrlMode urlMode) { return baseUrl; }
        @Override public String getVersion() { return data.version; }
    }

    /**
     * Texts of the add-on's i18n resource and the host's own (host-i18n.properties); "{0}" and the
     * like are filled in with java.text.MessageFormat. An unknown key gives the key itself.
     */
    public static class I18n implements I18nResolver, I18nHelper {
        private final Properties texts = new Properties();

        I18n() {
            for (String resource : new String[] {"/host-i18n.properties", "/vivid-trace.properties"}) {
                try (InputStream in = HostServices.class.getResourceAsStream(resource)) {
                    if (in != null) texts.load(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @Override
        public String getText(String key) {
            return getText(key, new Serializable[0]);
        }

        @Override
        public String getText(String key, Serializable... arguments) {
            String text = texts.getProperty(key);
            return text == null ? key : new MessageFormat(text, Locale.ENGLISH).format(arguments);
        }
    }

    /** The add-on's own settings and its legacy settings from the data. */
    class Settings implements PluginSettingsFactory {
        @Override
        public PluginSettings createSettingsForKey(String key) {
            return settings(data.pluginSettings.byKey.computeIfAbsent(key, k -> new ConcurrentHashMap<>()));
        }

        @Override public PluginSettings createGlobalSettings() { return settings(data.pluginSettings.global); }

        private PluginSettings settings(Map<String, Object> map) {
            return new PluginSettings() {
                @Override public Object get(String key) { return map.get(key); }
                @Override public Object remove(String key) { return map.remove(key); }
            };
        }
    }

    /**
     * The Marketplace licence: always none. Nothing here sets the field; only test code reaches
     * it, to hand in a paid licence.
     */
    public static class PluginLicenses implements PluginLicenseManager {
        private volatile PluginLicense license;

        @Override
        public Option<PluginLicense> getLicense() {
            return license == null ? Option.none() : Option.some(license);
        }
    }

    /** One random token per session, accepted only from that session. */
    public static class Xsrf implements XsrfTokenGenerator {
        private static final String SESSION_TOKEN = "host.xsrf.token";
        private final SecureRandom random = new SecureRandom();

        @Override public String getXsrfTokenName() { return "atl_token"; }

        /** The session's token, issued on first call. */
        public String generateToken(HttpServletRequest request) {
            HttpSession session = request.getSession();
            synchronized (session) {
                String token = (String) session.getAttribute(SESSION_TOKEN);
                if (token == null) {
                    token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                    session.setAttribute(SESSION_TOKEN, token);
                }
                return token;
            }
        }

        @Override
        public boolean validateToken(HttpServletRequest request, String token) {
            HttpSession session = request.getSession(false);
            return session != null && token != null && token.equals(session.getAttribute(SESSION_TOKEN));
        }
    }

    /** WebSudo: always allowed. */
    static class WebSudo implements WebSudoManager {
        /**
         * Unlike SAL's WebSudoManager, which allows a request only while it has an active WebSudo
         * session (or WebSudo is turned off), this stub allows every request. Its
         * enforceWebSudoProtection never redirects to the password prompt, so no admin action here
         * asks for re-authentication.
         */
        @Override public boolean canExecuteRequest(HttpServletRequest request) { return true; }
        @Override public void enforceWebSudoProtection(HttpServletRequest request, HttpServletResponse response) {}
        @Override public void willExecuteWebSudoRequest(HttpServletRequest request) {}
    }

    /** Delivers each event to the registered listeners' {@code @EventListener} methods that take its type. */
    public static class Events implements EventPublisher {
        private final List<Object> listeners = new CopyOnWriteArrayList<>();

        @Override public void register(Object listener) { listeners.add(listener); }
        @Override public void unregister(Object listener) { listeners.remove(listener); }

        @Override
        public void publish(Object event) {
            for (Object listener : listeners) {
                for (Method m : listener.getClass().getMethods()) {
                    if (m.isAnnotationPresent(EventListener.class) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                        try {
                            m.invoke(listener, event);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            // A listener's exception leaves publish as an IllegalStateException,
                            // so the publisher's caller (such as a deletion method) sees it, and
                            // the remaining listeners and methods get no delivery. Atlassian's
                            // EventPublisher instead logs a listener's exception and carries on
                            // delivering.
                            throw new IllegalStateException("Listener " + m + " failed", e.getCause());
                        }
                    }
                }
            }
        }
    }

    /** Renders class path templates with Apache Velocity. */
    static class Velocity implements VelocityTemplatingEngine {
        private final VelocityEngine engine = new VelocityEngine();

        Velocity() {
            engine.setProperty("resource.loader", "class");
            engine.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            engine.setProperty("input.encoding", "UTF-8");
            engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
            engine.init();
        }

        @Override
        public RenderRequest render(TemplateSource source) {
            Map<String, Object> parameters = new HashMap<>();
            return new RenderRequest() {
                @Override
                public RenderRequest applying(Map<String, Object> p) {
                    parameters.putAll(p);
                    return this;
                }

                @Override
                public String asHtml() {
                    StringWriter out = new StringWriter();
                    engine.getTemplate(source.getPath(), "UTF-8").merge(new VelocityContext(new HashMap<>(parameters)), out);
                    return out.toString();
                }
            };
        }
    }

    /**
     * Records the web resources and contexts the page being built requires, per thread; the
     * runner calls {@link #reset} when a request starts.
     */
    public static class PageBuilder implements PageBuilderService, WebResourceAssembler, RequiredResources {
        private final ThreadLocal<List<String>> webResources = ThreadLocal.withInitial(ArrayList::new);
        private final ThreadLocal<List<String>> contexts = ThreadLocal.withInitial(ArrayList::new);

        @Override public WebResourceAssembler assembler() { return this; }
        @Override public RequiredResources resources() { return this; }

        @Override
        public RequiredResources requireWebResource(String moduleCompleteKey) {
            if (!webResources.get().contains(moduleCompleteKey)) webResources.get().add(moduleCompleteKey);
            return this;
        }

        @Override
        public RequiredResources requireContext(String context) {
            if (!contexts.get().contains(context)) contexts.get().add(context);
            return this;
        }

        /** The web resources required so far in this request. */
        public List<String> webResources() { return webResources.get(); }

        /** The contexts required so far in this request. */
        public List<String> contexts() { return contexts.get(); }

        public void reset() {
            webResources.remove();
            contexts.remove();
        }
    }

    /** The helpers the add-on only passes on to the number range searcher, which needs none of them. */
    static class PassedOn implements DoubleConverter, CustomFieldInputHelper, I18nHelper.BeanFactory, FieldVisibilityManager {
    }
}
