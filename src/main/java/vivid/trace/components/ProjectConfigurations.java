/*
 * Keeps the trace feature's per-project settings as key/value rows in Active Objects through
 * ObjectKeyValue. Each row is addressed by a composite key made of the object type "project", the
 * project's numeric id and a setting key. Getters fall back to a default when no row exists: every
 * issue type or issue link type id known to Jira, a fixed field layout JSON, or the global display
 * format from AddOnConfiguration. Setters use update-or-create, so a repeated call overwrites the
 * earlier value. delete accepts REST-facing names and translates some of them to stored keys
 * first.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.lib.Strings;
import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.datatypes.ObjectKeyValue;

@Named
public class ProjectConfigurations {

  /**
   * Backing store for every setting read or written here.
   */
  private final ActiveObjects activeObjects;
  private final AddOnConfiguration addOnConfiguration;
  private final IssueLinkTypeManager issueLinkTypeManager;
  private final IssueTypeManager issueTypeManager;
  private final TraceVisibilityAccessControl traceVisibilityAccessControl;

  @Inject
  public ProjectConfigurations (
      @ComponentImport ActiveObjects activeObjects,
      AddOnConfiguration addOnConfiguration,
      @ComponentImport IssueLinkTypeManager issueLinkTypeManager,
      @ComponentImport IssueTypeManager issueTypeManager,
      TraceVisibilityAccessControl traceVisibilityAccessControl) {
    this.activeObjects = activeObjects;
    this.addOnConfiguration = addOnConfiguration;
    this.issueLinkTypeManager = issueLinkTypeManager;
    this.issueTypeManager = issueTypeManager;
    this.traceVisibilityAccessControl = traceVisibilityAccessControl;
  }

  /**
   * Removes each named setting for the project, and a null list does nothing. Names found in
   * STORED_KEYS are translated, so "artifactTypes" deletes the row keyed
   * "enabled-artifact-type-ids". Any other name, "trace-visibility" included, is used unchanged as
   * the stored key.
   */
  public void delete (final Project project, final List<String> keys) {
    if (keys == null) return;
    // trace-visibility is additionally cleared through the access control component.
    if (keys.contains("trace-visibility")) traceVisibilityAccessControl.deleteForProject(project);
    for (String k : keys) ObjectKeyValue.delete(activeObjects, projectCompositeKey(project, STORED_KEYS.get(k).getOrElse(k)));
  }

  // The REST names of the settings that are stored under other keys.
  private static final io.vavr.collection.Map<String, String> STORED_KEYS = io.vavr.collection.HashMap.of(
      "artifactTypes", "enabled-artifact-type-ids",
      "issueLinkTypes", "enabled-issue-link-type-ids",
      "issueFieldsJson", "issue-field-layout-json");

  /**
   * Builds the key on demand, so the id is read from the project each time the key is used. For a
   * project with id 10000, every setting of that project shares object id "10000" and differs only
   * in its key.
   */
  private static ObjectKeyValue.CompositeKey projectCompositeKey (final Project project, final String key) {
    return new ObjectKeyValue.CompositeKey() {
      @Override
      public String getObjectType () { return "project"; }
      @Override
      public String getObjectId () { return project.getId().toString(); }
      @Override
      public String getKey() { return key; }
    };
  }

  /**
   * Parses the stored CSV into a set. When no row exists, it returns every issue type id, so a
   * project that was never configured has all types enabled.
   */
  public Set<String> getEnabledArtifactTypeIds (final Project project) {
    final Option<String> valueOption =
      ObjectKeyValue.getValue(activeObjects, projectCompositeKey(project, "enabled-artifact-type-ids"));
    return valueOption.isDefined() ? Strings.readFromCsvString(valueOption.get())
                                   : TraceComponents.allArtifactTypeIds(issueTypeManager);
  }

  /**
   * Writes CSV under the same key that getEnabledArtifactTypeIds reads, so the two must keep the
   * same key and format.
   */
  public void setEnabledArtifactTypes (final Project project, final Collection<String> enabledArtifactTypeIds) {
    ObjectKeyValue.updateOrCreate(activeObjects,
                                  projectCompositeKey(project, "enabled-artifact-type-ids"),
                                  Strings.writeToCsvString(enabledArtifactTypeIds));
  }

  /**
   * Same pattern as the artifact types. The unset default is every issue link type id, as strings.
   */
  public Set<String> getEnabledIssueLinkTypeIds (final Project project) {
    final Option<String> valueOption =
      ObjectKeyValue.getValue(activeObjects, projectCompositeKey(project, "enabled-issue-link-type-ids"));
    return valueOption.isDefined() ? Strings.readFromCsvString(valueOption.get())
                                   : TraceComponents.allIssueLinkTypeIds(issueLinkTypeManager);
  }

  /**
   * Pairs with getEnabledIssueLinkTypeIds through the shared key and CSV format.
   */
  public void setEnabledIssueLinkTypes (final Project project, final Collection<String> enabledIssueLinkTypeIds) {
    ObjectKeyValue.updateOrCreate(activeObjects,
                                  projectCompositeKey(project, "enabled-issue-link-type-ids"),
                                  Strings.writeToCsvString(enabledIssueLinkTypeIds));
  }

  /**
   * The default layout is a single row with two columns, the issue type and the issue key.
   */
  public String getIssueFieldsJson (final Project project) {
    final Option<String> valueOption =
      ObjectKeyValue.getValue(activeObjects, projectCompositeKey(project, "issue-field-layout-json"));
    return valueOption.isDefined() ? valueOption.get() : "[[{\"id\":\"issuetype\"},{\"id\":\"key\"}]]";
  }

  /**
   * Stores the JSON text as given, without parsing or checking it.
   */
  public void setIssueFieldsJson (final Project project, final String issueFields) {
    ObjectKeyValue.updateOrCreate(activeObjects,
                                  projectCompositeKey(project, "issue-field-layout-json"),
                                  issueFields);
  }

  /**
   * Returns only the project-level value, which is empty when unset.
   * getComputedIssueContextTraceDisplayFormat adds the global fallback.
   */
  public Option<String> getIssueContextTraceDisplayFormat (final Project project) {
    return ObjectKeyValue.getValue(
      activeObjects,
      projectCompositeKey(project, TraceComponents.ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_KEY));
  }

  // A Trace display format configuration value may be defined at both the project and global levels.
  // If a value is defined at the project level then it is used, else the global value is returned.
  public String getComputedIssueContextTraceDisplayFormat (final Project project) {
    final Option<String> projectValue = getIssueContextTraceDisplayFormat(project);
    return projectValue.isDefined() ? projectValue.get()
                                    : addOnConfiguration.getIssueContextTraceDisplayFormat();
  }

  /**
   * Uses the key constant defined in TraceComponents, the same one the getter reads.
   */
  public void setIssueContextTraceDisplayFormat (final Project project, final String projectIssueContextDisplayPreference) {
    ObjectKeyValue.updateOrCreate(
      activeObjects,
      projectCompositeKey(project, TraceComponents.ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_KEY),
      projectIssueContextDisplayPreference);
  }

}
