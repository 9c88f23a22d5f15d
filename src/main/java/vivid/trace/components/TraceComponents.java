/*
 * Assembles the data the trace views consume: id-to-name lookup maps for issue types, link types,
 * priorities, resolutions, statuses and fields, the sets of enabled type ids, and the parameter
 * maps for the graph description and Velocity templates. Project-specific choices come from
 * ProjectConfigurations, and with no project the code falls back to every type Jira knows.
 * Parameter maps are built as a stream of optional key/value pairs folded into a persistent map.
 * Absent options are dropped, and a later pair replaces an earlier one with the same key.
 */
package vivid.trace.components;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.datetime.DateTimeFormatUtils;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.collection.HashSet;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.StringEscapeUtils;

import vivid.lib.Strings;
import vivid.lib.jira.Jira;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.license.LicenseType;
import vivid.trace.customfield.DirectionsCFType;
import vivid.trace.data.TraceConfiguration;
import vivid.trace.iac.IssueAttributeCollector;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.license.License;

@Named
public class TraceComponents {

  /**
   * Keys of the parameter maps built here. Renaming one changes the name that the consumer of the
   * resulting map must look up.
   */
  public static final String ARTIFACT_TYPE_MAP_KEY = "artifactTypeMap";
  public static final String CONTEXT_PATH_KEY = "contextPath";
  public static final String CURRENT_ISSUE_KEY_KEY = "currentIssueKey";
  private static final String CURRENT_PROJECT_KEY_KEY = "currentProjectKey";
  private static final String DATE_PICKER_JAVASCRIPT_FORMAT_KEY = "datePickerJavascriptFormat";
  private static final String DATE_TIME_PICKER_JAVASCRIPT_FORMAT_KEY = "dateTimePickerJavascriptFormat";
  public static final String DEFAULT_TRACE_CONFIGURATION_KEY = "defaultTraceConfiguration";
  private static final String GRAPH_DIRECTION_KEY = "graphDirection";
  public static final String INITIAL_TRACE_CONFIGURATION_KEY = "initialTraceConfiguration";
  public static final String IS_USER_AUTHENTICATED_KEY = "isUserAuthenticated";
  public static final String IS_USER_JIRA_ADMIN_KEY = "isUserJiraAdmin";
  private static final String IS_USER_PROJECT_ADMIN_KEY = "isUserProjectAdmin";
  public static final String ISSUE_FIELD_MAP_KEY = "issueFieldMap";
  public static final String ISSUE_LINK_TYPE_MAP_KEY = "issueLinkTypeMap";
  private static final String ISSUE_PRIORITY_MAP_KEY = "issuePriorityMap";
  private static final String ISSUE_RESOLUTION_MAP_KEY = "issueResolutionMap";
  private static final String ISSUE_STATUS_MAP_KEY = "issueStatusMap";
  private static final String ISSUE_TYPE_MAP_KEY = "issueTypeMap";
  private static final String JQL_QUERY_CONTEXT_FRAGMENT_KEY = "jqlQueryContextFragment";
  private static final String LICENSE_BANNER_KEY = "licenseBanner";
  /**
   * Also the storage key that ProjectConfigurations uses for the per-project display format, so
   * changing it leaves values stored under the old key unread.
   */
  public static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_KEY = "issue-context-trace-display-format";
  private static final String PROJECT_MAP_KEY = "projectMap";
  private static final String USER_MAP_KEY = "userMap";
  private static final String USER_TIME_ZONE = "userTimeZone";

  private static final String ISSUES_KEY = "issues";
  public static final String MESSAGES_KEY = "messages";
  private static final String RELATIONS_KEY = "relations";

  /**
   * Matched against the canonical class name of each custom field's type. Fields whose type is
   * listed here are left out of issueFieldsMap, including this plugin's own DirectionsCFType
   * field.
   */
  private static final Set<String> IGNORED_CUSTOM_FIELDS = HashSet
    .of(DirectionsCFType.class.getCanonicalName(),
        "com.atlassian.greenhopper.customfield.epiccolor.EpicColorCFType",
        "com.atlassian.greenhopper.customfield.epiclink.EpicLinkCFType")
    .toJavaSet();

  private final Factory f;
  private final IssueTypeManager issueTypeManager;
  private final PriorityManager priorityManager;
  private final ProjectConfigurations projectConfiguration;
  private final ResolutionManager resolutionManager;
  private final StatusManager statusManager;

  @Inject
  public TraceComponents (final Factory factory,
                          @ComponentImport IssueTypeManager issueTypeManager,
                          @ComponentImport PriorityManager priorityManager,
                          ProjectConfigurations projectConfiguration,
                          @ComponentImport ResolutionManager resolutionManager,
                          @ComponentImport StatusManager statusManager) {
    this.f = factory;
    this.issueTypeManager = issueTypeManager;
    this.priorityManager = priorityManager;
    this.projectConfiguration = projectConfiguration;
    this.resolutionManager = resolutionManager;
    this.statusManager = statusManager;
  }

  /**
   * Collects the id of every issue type, skipping null entries and blank ids. The set collapses
   * duplicates. It is package-visible and static so ProjectConfigurations can use it as its
   * default.
   */
  static Set<String> allArtifactTypeIds (final IssueTypeManager issueTypeManager) {
    final java.util.HashSet<String> artifactTypeIds = new java.util.HashSet<>();
    final Collection<IssueType> issueTypes = issueTypeManager.getIssueTypes();
    for (IssueType issueType : issueTypes) {
      if (issueType == null) continue;
      final String issueTypeId = issueType.getId();
      if (Strings.isBlank(issueTypeId)) continue;
      artifactTypeIds.add(issueTypeId);
    }
    return artifactTypeIds;
  }

  /**
   * Same as allArtifactTypeIds for link types, skipping null types and null ids. The Long ids are
   * stored in string form, for example 10100 becomes "10100", to match the string sets used
   * elsewhere.
   */
  static Set<String> allIssueLinkTypeIds (final IssueLinkTypeManager issueLinkTypeManager) {
    final java.util.HashSet<String> issueLinkTypeIds = new java.util.HashSet<>();
    final Collection<IssueLinkType> issueLinkTypes = Jira.allIssueLinkTypes(issueLinkTypeManager);
    for (IssueLinkType issueLinkType : issueLinkTypes) {
      if (issueLinkType == null) continue;
      final Long issueLinkTypeId = issueLinkType.getId();
      if (issueLinkTypeId == null) continue;
      issueLinkTypeIds.add(issueLinkTypeId.toString());
    }
    return issueLinkTypeIds;
  }

  /**
   * Maps each issue type id to its name, description and full icon URL. If two types share an id,
   * the later one overwrites the earlier.
   */
  public Map<String, Map<String, String>> artifactTypeMap () {
    final Collection<IssueType> allIssueTypes = Jira.allArtifactTypes(issueTypeManager);
    final Map<String, Map<String, String>> issueTypes = new HashMap<>(allIssueTypes.size());
    for (IssueType issueType : allIssueTypes) {
      issueTypes.put(
        issueType.getId(),
        io.vavr.collection.HashMap.of("name", issueType.getName(),
                                      "description", issueType.getDescription(),
                                      "iconUrl", issueType.getCompleteIconUrl())
          .toJavaMap());
    }
    return issueTypes;
  }

  /**
   * With a project, returns that project's enabled ids, which themselves default to all ids.
   * Without one, returns all issue type ids.
   */
  public Collection<String> artifactTypes (final Option<Project> projectOption) {
    return projectOption.isDefined() ? projectConfiguration.getEnabledArtifactTypeIds(projectOption.get())
                                     : allArtifactTypeIds(f.issueTypeManager);
  }

  /**
   * Ids of the projects the user may browse. visibleCustomFields uses this set for membership
   * checks.
   */
  private Set<Long> browsableProjects (final ApplicationUser user) {
    final Collection<Project> browsableProjects = f.permissionManager.getProjects(ProjectPermissions.BROWSE_PROJECTS, user);
    final Set<Long> browsableProjectIds = new java.util.HashSet<>(browsableProjects.size());
    for (Project project : browsableProjects) { browsableProjectIds.add(project.getId()); }
    return browsableProjectIds;
  }

  /**
   * Concatenates DEFAULT_TRACE_CONFIGURATION_PRE, a CSV of all link type ids, a CSV of all
   * artifact type ids and fixed trailing options, then escapes the whole text for use inside a
   * JavaScript string literal. The first fragment starts by closing a bracket and quote that it
   * never opens itself, so these fragments depend on exactly how the prefix constant ends.
   */
  public static String defaultTraceConfigurationJavaScriptEscaped (final Factory f) {
    return StringEscapeUtils.escapeJavaScript(
             TraceConfiguration.DEFAULT_TRACE_CONFIGURATION_PRE
             + Strings.writeToCsvString(allIssueLinkTypeIds(f.issueLinkTypeManager))
             + "]\",\"artifactTypes\": \"["
             + Strings.writeToCsvString(allArtifactTypeIds(f.issueTypeManager))
             + "]\",\"labelOrphans\": true,\"relationsSeedIssuesArg\": \"\",\"showRelationshipLabels\": \"outward\"}}");
  }

  /**
   * Field id to display name. Built-in named fields come first, labelled with the i18n text
   * "issue.field." plus their id. Visible custom fields follow, keyed by the string form of their
   * numeric id, and fields whose type is listed in IGNORED_CUSTOM_FIELDS are skipped.
   */
  public Map<String, String> issueFieldsMap (final ApplicationUser user) {
    final Map<String, String> map = new HashMap<>();
    for (String id : IssueAttributeCollector.NAMED_FIELDS_MAP.keySet()) {
      map.put(id, f.i18nResolver.getText("issue.field."+id));
    }
    final List<CustomField> customFields = visibleCustomFields(user);
    for (CustomField cf : customFields) {
      String clazzName = ((Object) cf.getCustomFieldType()).getClass().getCanonicalName();
      if (IGNORED_CUSTOM_FIELDS.contains(clazzName)) continue;
      map.put(cf.getIdAsLong().toString(), cf.getName());
    }
    return map;
  }

  /**
   * Maps each link type id to its name and its outward and inward phrasings.
   */
  public Map<Long, Map<String, String>> issueLinkTypeMap () {
    final Collection<IssueLinkType> allIssueLinkTypes = Jira.allIssueLinkTypes(f.issueLinkTypeManager);
    final Map<Long, Map<String, String>> issueLinkTypes = new HashMap<>(allIssueLinkTypes.size());
    for (IssueLinkType issueLinkType : allIssueLinkTypes) {
      issueLinkTypes.put(
        issueLinkType.getId(),
        io.vavr.collection.HashMap.of("name", issueLinkType.getName(),
                                      "outward", issueLinkType.getOutward(),
                                      "inward", issueLinkType.getInward())
          .toJavaMap());
    }
    return issueLinkTypes;
  }

  /**
   * With a project, returns that project's enabled link type ids. Without one, returns all link
   * type ids.
   */
  public Collection<String> issueLinkTypes (final Option<Project> projectOption) {
    return projectOption.isDefined() ? projectConfiguration.getEnabledIssueLinkTypeIds(projectOption.get())
                                     : allIssueLinkTypeIds(f.issueLinkTypeManager);
  }

  /**
   * Priority id to icon URL and name, translated through the current user's i18n helper. The map
   * is sized to the priority count with load factor 1, so filling it does not trigger a resize.
   */
  private Map<String, Map<String, String>> issuePriorityMap () {
    final List<Priority> priorities = priorityManager.getPriorities();
    final Map<String, Map<String, String>> map = new HashMap<>(priorities.size(), 1f);
    for (Priority priority : priorities) {
      final Map<String, String> entry = new HashMap<>();
      entry.put("iconUrl", priority.getIconUrl());
      entry.put("name", priority.getNameTranslation(f.jiraAuthenticationContext.getI18nHelper()));
      map.put(priority.getId(), entry);
    }
    return map;
  }

  /**
   * Builds the graph description returned to the client. Seven entries are always present. The six
   * lookup maps are kept only when the collector's matching include flag is true. Option.when
   * takes its value as an argument, so each map is built before the flag is checked. The result is
   * a persistent vavr map, not a java.util map.
   */
  public io.vavr.collection.Map<String, Object> issueRelationGraphDescription (
      final String issueFieldsJson,
      final MessageSet messages,
      final Collection<List<String>> relations,
      final Map<String, Map<String, Object>> issues,
      final IssueAttributeCollector issueAttributeCollector,
      final ApplicationUser searcher) {
    final Stream<Option<Tuple2<String, Object>>> s = Stream.of(
      Option.of(Tuple.of(DATE_PICKER_JAVASCRIPT_FORMAT_KEY, DateTimeFormatUtils.getDateFormat())),
      Option.of(Tuple.of(DATE_TIME_PICKER_JAVASCRIPT_FORMAT_KEY, DateTimeFormatUtils.getDateTimeFormat())),
      Option.of(Tuple.of(ISSUES_KEY, issues)),
      Option.of(Tuple.of("issueFieldsJson", issueFieldsJson)),
      Option.of(Tuple.of(MESSAGES_KEY, messages.asMap())),
      Option.of(Tuple.of(RELATIONS_KEY, relations)),
      Option.of(Tuple.of(USER_TIME_ZONE, Jira.timeZoneInfoForUser(searcher, f.timeZoneService).getTimeZoneId())),
      Option.when(issueAttributeCollector.includeIssuePriorityMap(), Tuple.of(ISSUE_PRIORITY_MAP_KEY, issuePriorityMap())),
      Option.when(issueAttributeCollector.includeIssueResolutionMap(), Tuple.of(ISSUE_RESOLUTION_MAP_KEY, issueResolutionMap())),
      Option.when(issueAttributeCollector.includeIssueStatusMap(), Tuple.of(ISSUE_STATUS_MAP_KEY, issueStatusMap())),
      Option.when(issueAttributeCollector.includeIssueTypeMap(), Tuple.of(ISSUE_TYPE_MAP_KEY, issueTypeMap())),
      Option.when(issueAttributeCollector.includeProjectMap(), Tuple.of(PROJECT_MAP_KEY, issueAttributeCollector.projectMap())),
      Option.when(issueAttributeCollector.includeUserMap(), Tuple.of(USER_MAP_KEY, issueAttributeCollector.userMap()))
    );
    // Each put returns a new map, so the fold threads the accumulated map through the stream. All
    // keys here differ, so the order of the pairs does not change the result.
    return s.foldLeft(io.vavr.collection.HashMap.<String, Object>empty(),
                      (map, tupleOpt) -> tupleOpt.isDefined() ? map.put(tupleOpt.get()) : map);
  }

  /**
   * Template parameters for the in-context trace page. The map holds fixed entries, then license
   * banner entries, then the user's preferences, then error messages when at least one
   * precondition of type ERROR is violated. Because the fold puts pairs in stream order, a
   * preference with a fixed entry's name replaces it. For example, a "graphDirection" preference
   * overrides the default "right".
   */
  public static Map<String, Object> inContextVelocityParams (
      final String jqlQueryContextFragment,
      final Project project,
      final AddOnLicensing addOnLicensing,
      final AddOnPreconditions addOnPreconditions,
      final Factory f,
      final UserPreferences userPreferences) {
    final boolean isUserAuthenticated = f.jiraAuthenticationContext.isLoggedInUser();
    final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
    final boolean isUserProjectAdmin =
      f.permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project, user);
    // Only violations of type ERROR are collected, formatted through the HTML message adapter. An
    // empty result means no messages entry is added.
    final Map<String, String> errorMessages =
      addOnPreconditions.getViolationsOfTypes(f.newHtmlMessageReportingAdapter(), MessageType.ERROR).asMap();
    // The JQL fragment is JavaScript-escaped because the template places it inside script code.
    final Stream<Option<Tuple2<String, Object>>> s = Stream.concat(
      Stream.of(
         Option.of(Tuple.of(CONTEXT_PATH_KEY, f.getContextPath())),
         Option.of(Tuple.of(CURRENT_PROJECT_KEY_KEY, project.getKey())),
         Option.of(Tuple.of("directions", "[\"inward\", \"outward\", \"parents\", \"subtasks\"]")),
         Option.of(Tuple.of(GRAPH_DIRECTION_KEY, "right")),
         Option.of(Tuple.of(IS_USER_AUTHENTICATED_KEY, isUserAuthenticated)),
         Option.of(Tuple.of(IS_USER_PROJECT_ADMIN_KEY, isUserProjectAdmin)),
         Option.of(Tuple.of(JQL_QUERY_CONTEXT_FRAGMENT_KEY, StringEscapeUtils.escapeJavaScript(jqlQueryContextFragment)))),
      Stream.ofAll(licenseBannerVelocityParams(addOnLicensing, f).entrySet()).map(entry -> Option.of(Tuple.of(entry.getKey(), entry.getValue()))),
      Stream.ofAll(userPreferences.getUserPreferences(user).entrySet()).map(entry -> Option.of(Tuple.of(entry.getKey(), entry.getValue()))),
      Stream.of(Option.when(!errorMessages.isEmpty(), Tuple.of(MESSAGES_KEY, errorMessages)))
    );
    // Converted to a java.util map for the template layer.
    return s.foldLeft(io.vavr.collection.HashMap.<String, Object>empty(),
                      (map, tupleOpt) -> tupleOpt.isDefined() ? map.put(tupleOpt.get()) : map).toJavaMap();
  }

  /**
   * Returns true as soon as any associated project id is in the set. A field with no associated
   * projects returns false.
   */
  private boolean isCustomFieldVisibleInProjects (final CustomField customField, final Set<Long> projectIds) {
    for (Project associatedProject : customField.getAssociatedProjectObjects()) {
      if (projectIds.contains(associatedProject.getId())) return true;
    }
    return false;
  }

  /**
   * Returns a single entry with the translated banner text only when there is an active license,
   * its type is known, and that type's displayBanner flag is set. Otherwise it returns an empty
   * map, so callers merging the result add nothing.
   */
  public static Map<String, Object> licenseBannerVelocityParams (final AddOnLicensing addOnLicensing, final Factory f) {
    final Option<? extends License> activeLicenseOption = addOnLicensing.getActiveLicense(f.i18nResolver);
    if (activeLicenseOption.isDefined()) {
      final Option<LicenseType> licenseTypeOption = activeLicenseOption.get().getLicenseType();
      if (licenseTypeOption.isDefined() && licenseTypeOption.get().displayBanner) {
        return Collections.singletonMap(LICENSE_BANNER_KEY, f.i18nResolver.getText(licenseTypeOption.get().i18nKey));
      }
    }
    return Collections.emptyMap();
  }

  /**
   * Resolution id to translated name, sized like issuePriorityMap.
   */
  private Map<String, String> issueResolutionMap () {
    final List<Resolution> resolutions = resolutionManager.getResolutions();
    final Map<String, String> map = new HashMap<>(resolutions.size(), 1f);
    for (Resolution resolution : resolutions) {
      map.put(resolution.getId(), resolution.getNameTranslation(f.jiraAuthenticationContext.getI18nHelper()));
    }
    return map;
  }

  /**
   * Status id to name, translated for the current user.
   */
  private Map<String, String> issueStatusMap () {
    final Collection<Status> statuses = statusManager.getStatuses();
    final Map<String, String> map = new HashMap<>(statuses.size(), 1f);
    for (Status status : statuses) {
      map.put(status.getId(), status.getNameTranslation(f.jiraAuthenticationContext.getI18nHelper()));
    }
    return map;
  }

  /**
   * Issue type id to icon URL and translated name. It uses getIconUrl, whereas artifactTypeMap
   * uses getCompleteIconUrl.
   */
  private Map<String, Map<String, String>> issueTypeMap () {
    final Collection<IssueType> issueTypes = issueTypeManager.getIssueTypes();
    final Map<String, Map<String, String>> map = new HashMap<>(issueTypes.size(), 1f);
    for (IssueType issueType : issueTypes) {
      final Map<String, String> entry = new HashMap<>();
      entry.put("iconUrl", issueType.getIconUrl());
      entry.put("name", issueType.getNameTranslation(f.jiraAuthenticationContext.getI18nHelper()));
      map.put(issueType.getId(), entry);
    }
    return map;
  }

  private List<CustomField> visibleCustomFields (final ApplicationUser user) {
    // Custom fields that apply to all projects or to at least one project the user can browse.
    final List<CustomField> visibleCustomFields = new ArrayList<>();
    // Computed once per call and reused for every custom field.
    final Set<Long> browsableProjectIds = browsableProjects(user);
    for (CustomField customField : f.customFieldManager.getCustomFieldObjects()) {
      if (customField.isAllProjects() || isCustomFieldVisibleInProjects(customField, browsableProjectIds)) {
        visibleCustomFields.add(customField);
      }
    }
    return visibleCustomFields;
  }

}
