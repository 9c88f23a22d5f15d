/*
 * Active Objects upgrade to model version 104000, moving data from SAL plugin settings into Active
 * Objects tables. upgrade first copies two add-on settings (issue count soft maximum and license)
 * into AddOnSettingAO rows. It then copies each project's link-type map and issue-field JSON into
 * ProjectConfigurationAO rows. Each step calls migrate for its entity before reading or writing
 * it. The old plugin-settings entries are removed afterwards. The inner Settings class locates a
 * project's global plugin-settings key, trying every key the project has had.
 */
package vivid.trace.ao.v1_4;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.ActiveObjectz;
import vivid.lib.Strings;
import vivid.polypara.annotation.Constant;
import vivid.trace.ao.v2021_1.AddOnSettingAO;
import vivid.trace.ao.v2021_1.ProjectConfigurationAO;

public class V104000_UpgradeTask_00_All
	implements
		ActiveObjectsUpgradeTask
{
	private static final Logger log = LoggerFactory.getLogger(V104000_UpgradeTask_00_All.class);
	
	@Constant
	public static final String ACTIVE_OBJECTS_MODEL_VERSION_104000 = "104000";
	
		@Constant
		private static final String ADD_ON_CONFIGURATION_SETTINGS_KEY = "ADD_ON_CONFIGURATION";
			@Constant
			private static final String ISSUE_COUNT_SOFT_MAXIMUM_SETTINGS_KEY = "ISSUE_COUNT_SOFT_MAXIMUM";
			@Constant
			private static final String PLUGIN_SETTINGS_LICENSE_SETTINGS_KEY = "license";
		
		@Constant
		private static final String SETTINGS_FOLLOW_ISSUE_LINK_TYPES_SETTINGS_KEY = "FOLLOW_ISSUE_LINK_TYPE_IDS";
		/**
		 * Settings is a non-static inner class created in field initializers. Its constructor only
		 * stores the key, and it reads pluginSettingsFactory and projectManager later, in get and
		 * delete, after the constructor has assigned them.
		 */
		private final Settings<Map<String, String>> followLinkTypesSettings = 
			new Settings<>(SETTINGS_FOLLOW_ISSUE_LINK_TYPES_SETTINGS_KEY);
		
		@Constant
		private static final String SETTINGS_ISSUE_FIELDS_SETTINGS_KEY = "ISSUE_FIELDS";
		private final Settings<String> issueFieldsSettings = 
			new Settings<>(SETTINGS_ISSUE_FIELDS_SETTINGS_KEY);
	
		private final PluginSettingsFactory pluginSettingsFactory;
		private final ProjectManager projectManager;
		
		public V104000_UpgradeTask_00_All(
			@ComponentImport PluginSettingsFactory pluginSettingsFactory,
			@ComponentImport ProjectManager projectManager)
		{
			this.pluginSettingsFactory = pluginSettingsFactory;
			this.projectManager = projectManager;
		}
	// Implementation.
		public ModelVersion getModelVersion()
		{
			// Parses the version constant, so this task is tied to model version 104000.
			return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_104000);
		}
		
		@Override
		public void upgrade(
			ModelVersion modelVersion,
			ActiveObjects activeObjects)
		{
			// Add-on settings are upgraded before project configurations; each method migrates
			// only its own entity.
			upgradeAddOnSettings(activeObjects);
			upgradeProjectConfigurations(activeObjects);
		}
	// Work.
		private void upgradeAddOnSettings(ActiveObjects activeObjects)
		{
			//Migrate if necessary.
			activeObjects.migrate(AddOnSettingAO.class);
			
			upgradeAddOnSetting(
				activeObjects,
				pluginSettingsFactory.createSettingsForKey(ADD_ON_CONFIGURATION_SETTINGS_KEY),
				ISSUE_COUNT_SOFT_MAXIMUM_SETTINGS_KEY,
				"issue-count-soft-maximum",
				"Issue Count Soft Maximum");
			
			upgradeAddOnSetting(
				activeObjects,
				pluginSettingsFactory.createSettingsForKey("vivid.trace"),
				PLUGIN_SETTINGS_LICENSE_SETTINGS_KEY,
				"vivid-issued-license",
				"Vivid Issued License");
		}
		
		private void upgradeAddOnSetting(
			ActiveObjects activeObjects,
			PluginSettings pluginSettings,
			String pluginSettingsKey,
			String activeObjectsKey,
			String humanReadableName)
		{
			/*
				Migrate settings only if:
					-- They exist in Plugin Settings and;
					-- They don't exist in Active Objects.
			*/
			String value = (String)pluginSettings.get(pluginSettingsKey);
			// An empty string is treated the same as a missing setting.
			boolean isInPluginSettings = value != null && value.length() >= 1;
			
			// Looks for existing rows whose column K equals the new key.
			AddOnSettingAO[] ps = 
				activeObjects.find(AddOnSettingAO.class, Query
					.select()
					.where(ActiveObjectz.buildWhereStr("K"), activeObjectsKey));
			
			boolean isInActiveObjects = ps.length >= 1;
			
			// A value already in Active Objects wins and is not overwritten.
			if(isInPluginSettings && !isInActiveObjects){
				
				log.info(
					"Migrating add-on configuration "
					+ humanReadableName
					+ " setting from Plugin Settings to Active Objects.");
				
				// K and V are the column names for key and value.
				Map<String, Object> map = HashMap.<String, Object>of(
					"K", activeObjectsKey,
					"V", value).toJavaMap();
				
				activeObjects.create(AddOnSettingAO.class, map);
				}
			
			//Remove old setting.
			if(isInPluginSettings){
				// Runs whether or not the value was copied, so a plugin value is dropped even when
				// Active Objects already held one.
				pluginSettings.remove(pluginSettingsKey);
				}
		}
		
		private void upgradeProjectConfigurations(ActiveObjects activeObjects)
		{
			//Migrate if necessary.
			activeObjects.migrate(ProjectConfigurationAO.class);
			
			List<Project> projects = projectManager.getProjectObjects();
			
			for(
				Project project
				:
				projects
				){
				
				Option<Map<String, String>> followIssueLinkTypeIdsOption = getFollowIssueLinkTypeIds(project); 
				Option<String> issueFieldsOption = getIssueFields(project); 
				
				// A project is migrated if either setting has content; each create method then
				// writes only its defined setting.
				if(followIssueLinkTypeIdsOption.isDefined() || issueFieldsOption.isDefined()){
					
					log.info(
						"Migrating configuration of project '"
						+ project.getKey()
						+ "' from Plugin Settings to Active Objects.");
					
					createProjectConfigurationEnabledIssueLinkTypes(followIssueLinkTypeIdsOption, activeObjects, project);
					createProjectConfigurationIssueFields(issueFieldsOption, activeObjects, project);
					}
				
				// Deletion runs for every project, including those with nothing to migrate.
				followLinkTypesSettings.delete(project);
				issueFieldsSettings.delete(project);
				}
		}
		
		private void createProjectConfigurationEnabledIssueLinkTypes(
			Option<Map<String, String>> followIssueLinkTypeIdsOption,
			ActiveObjects activeObjects,
			Project project)
		{
			if(followIssueLinkTypeIdsOption.isDefined()){
				Collection<String> enabledIds = new ArrayList<>();
				
				for(
					Map.Entry<String, String> entry
					: 
					followIssueLinkTypeIdsOption.get().entrySet()
					){
					
					// Only entries whose value is exactly "true" count as enabled; for example,
					// {"10000":"true","10001":"false"} keeps just "10000".
					if("true".equals(entry.getValue())){
						enabledIds.add(entry.getKey());
						}
					}
				
				// A defined map with no "true" entries still produces a row, holding the CSV of an
				// empty list.
				create(
					activeObjects,
					project,
					"enabled-issue-link-type-ids",
					Strings.writeToCsvString(enabledIds));
				}
		}
		
		private void createProjectConfigurationIssueFields(
			Option<String> issueFieldsOption,
			ActiveObjects activeObjects,
			Project project)
		{
			if(issueFieldsOption.isDefined()){
				create(
					activeObjects,
					project,
					"issue-field-layout-json",
					issueFieldsOption.get());
				}
		}
		
		private void create(
			ActiveObjects activeObjects,
			Project project,
			String key,
			String value)
		{
			// P, K and V are the project id, key and value columns of ProjectConfigurationAO.
			Map<String, Object> map = HashMap.<String, Object>of(
				"P", project.getId(),
				"K", key,
				"V", value).toJavaMap();
			
			activeObjects.create(ProjectConfigurationAO.class, map);
		}
		
		private Option<Map<String, String>> getFollowIssueLinkTypeIds(Project project)
		{
			Map<String, String> followIssueLinkTypeIds = followLinkTypesSettings.get(project);
			// An empty map counts as no configuration, the same as null.
			boolean hasConfiguration = followIssueLinkTypeIds != null && followIssueLinkTypeIds.size() >= 1;
			
			return hasConfiguration ? Option.of(followIssueLinkTypeIds) : Option.none();
		}
		
		private Option<String> getIssueFields(Project project)
		{
			String issueFieldsJson = issueFieldsSettings.get(project);
			boolean hasConfiguration = issueFieldsJson != null && issueFieldsJson.length() >= 1;
			
			return hasConfiguration ? Option.of(issueFieldsJson) : Option.none();
		}
	
		private class Settings<T>
		{
			@Constant
			private static final String PROJECT_KEY_SETTINGS_PREFIX = "PROJECT_KEY_";
				/**
				 * Sentinel compared by identity, so a real empty set returned by the project
				 * manager is not mistaken for "unsupported".
				 */
				private final Set<String> PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED = new HashSet<>();
			
			private final String settingsKey;
			
			private Settings(String settingsKey)
			{
				this.settingsKey = settingsKey;
			}
			
			@SuppressWarnings("unchecked")
			private Set<String> projectManager_getAllProjectKeys(Long projectId)
			{
				try{
					// getDeclaredMethod only finds a method declared on the manager's runtime
					// class itself. Any failure listed below returns the sentinel instead of
					// throwing.
					Method m = projectManager.getClass().getDeclaredMethod("getAllProjectKeys", Long.class);
					return (Set<String>)m.invoke(projectManager, projectId);
					}
				catch(ExceptionInInitializerError
					| IllegalAccessException
					| IllegalArgumentException
					| InvocationTargetException
					| NoSuchMethodException
					| NullPointerException
					| SecurityException
					e){
					
					return PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED;
					}
			}
			
			/**
			 * Returns the first of the project's known keys that has a stored value, in the set's
			 * iteration order; otherwise it returns the key built from the current project key.
			 */
			private String determineGlobalKey(Project project, PluginSettings globalSettings){
				
				Set<String> allProjectKeys = getAllProjectKeysForProjectKey(project.getKey());			
				
				if(allProjectKeys != null){
					
					for(String aProjectKey : allProjectKeys){
						String globalKey = makeGlobalKey(aProjectKey);
						
						if(globalSettings.get(globalKey) != null){
							return globalKey;
							}
						}
					}
				
				return makeGlobalKey(project.getKey());
			}
			
			/**
			 * Looks up the key directly first and falls back to scanning all projects. If the
			 * reflective call is unsupported, the direct path returns just the given key and the
			 * scan returns an empty set.
			 */
			private Set<String> getAllProjectKeysForProjectKey(String projectKey)
			{
				//Default to a project key lookup.
				Project project = projectManager.getProjectObjByKey(projectKey);
				
				//If that succeeded, try to get all keys from the project identifier.
				if(project != null){
					Set<String> allKeys = projectManager_getAllProjectKeys(project.getId());
					return allKeys == PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED
						? 
							Collections.singleton(projectKey) 
						: 
							allKeys;
					}
				
				//Find the project for the key.
				for(
					Project p
					: 
					projectManager.getProjectObjects()
					){
					
					//If the support has been removed, stop processing.
					Set<String> allKeysForProject = projectManager_getAllProjectKeys(p.getId());					
					// The first unsupported call ends the scan, so determineGlobalKey falls back
					// to the current key.
					if(allKeysForProject == PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED){
						return Collections.emptySet();
						}
					
					if(allKeysForProject.contains(projectKey)){
						return allKeysForProject;
						}
					}
				
				return Collections.emptySet();
			}
			
			private String makeGlobalKey(String projectKey)
			{
				// For example, project key "ABC" and settings key "ISSUE_FIELDS" give
				// "vivid.trace:PROJECT_KEY_ABC:ISSUE_FIELDS".
				return					
					"vivid.trace:"
					+
					PROJECT_KEY_SETTINGS_PREFIX
					+
					projectKey
					+
					":"
					+
					settingsKey;
			}
			
			@SuppressWarnings("unchecked")
			T get(Project project)
			{
				PluginSettings globalSettings = pluginSettingsFactory.createGlobalSettings();
				String globalKey = determineGlobalKey(project, globalSettings);
				
				// The cast is unchecked, so a stored value of another type only fails where the
				// caller uses it as T.
				return (T)globalSettings.get(globalKey);
			}
			
			void delete(Project project)
			{
				PluginSettings globalSettings = pluginSettingsFactory.createGlobalSettings();
				String globalKey = determineGlobalKey(project, globalSettings);
				
				// Removes only the single key chosen by determineGlobalKey.
				globalSettings.remove(globalKey);
			}
		}//class
}
