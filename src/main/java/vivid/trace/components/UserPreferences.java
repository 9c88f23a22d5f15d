/*
 * Reads and writes a user's trace display preferences as key/value rows, with object type "user"
 * and the username as object id. getUserPreferences starts from the defaults and overlays every
 * stored row. setUserPreferences writes each given entry through ObjectKeyValue.updateOrCreate. An
 * unlimited distance is stored as the word "unlimited" but exchanged with callers as an empty
 * string, and the two underscore-named helpers translate in each direction.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.collection.HashMap;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.Query;

import vivid.lib.ActiveObjectz;
import vivid.lib.Strings;
import vivid.trace.ao.ObjectKeyValueAO;
import vivid.trace.datatypes.ObjectKeyValue;

@Named
public class UserPreferences {
    private static final String DISTANCE_UNLIMITED_VALUE = "unlimited";
    private static final String DISTANCE_DEFAULT_VALUE = "3";
    public static final String INCLUDE_SEED_ISSUES_DEFAULT_VALUE = "true";
    private static final String SHOW_RELATIONSHIP_LABELS_OUTWARD_VALUE = "outward";
    private static final String SHOW_RELATIONSHIP_LABELS_DEFAULT_VALUE = SHOW_RELATIONSHIP_LABELS_OUTWARD_VALUE;
    /**
     * Supplies values for keys the user never stored: distance 3, seed issues included, and
     * relationship labels outward.
     */
    private static final Map<String, String> DEFAULT_USER_PREFERENCES = HashMap.of(
        "distance", DISTANCE_DEFAULT_VALUE,
        "includeSeedIssues", INCLUDE_SEED_ISSUES_DEFAULT_VALUE,
        "showRelationshipLabels", SHOW_RELATIONSHIP_LABELS_DEFAULT_VALUE
    ).toJavaMap();

    private final ActiveObjects activeObjects;

    @Inject
    public UserPreferences(final @ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }


    public Map<String, String> getUserPreferences(final ApplicationUser user) {
        // Copies the defaults so the shared map is never changed and the caller gets a mutable
        // result.
        final Map<String, String> settings = new java.util.HashMap<>(DEFAULT_USER_PREFERENCES);
        final String username = user.getUsername();
        final ObjectKeyValueAO entities[] = find(activeObjects, username);
        if (entities != null) {
            for (final ObjectKeyValueAO entity : entities) {
                _put__ao_to_interchange(settings, entity.getKey(), entity.getValue());
            }
        }
        return settings;
    }

    /**
     * Writes only the keys given, leaving other stored keys untouched; keys outside the defaults
     * are stored too. Requires a non-null user.
     */
    public void  setUserPreferences(final ApplicationUser user, final Map<String, String> newSettings) {
        final String username = user.getUsername();
        for (final Map.Entry<String, String> newSetting : newSettings.entrySet())
            _updateOrCreate__interchange_to_ao(username, newSetting.getKey(), newSetting.getValue());
    }


    /**
     * Fetches every preference row for the username, whatever its key.
     */
    private static ObjectKeyValueAO[] find(final ActiveObjects activeObjects, final String username) {
        return activeObjects.find(ObjectKeyValueAO.class, Query.select().where(ActiveObjectz.buildWhereStr("OT", "OI"), new Object[]{"user", username}));
    }

    private void updateOrCreate(final String username, final String dataKey, final String dataValue) {
        ObjectKeyValue.updateOrCreate(activeObjects, userPreferenceCompositeKey(username, dataKey), dataValue);
    }

    /**
     * Identifies a single preference row by type "user", the username and the preference key.
     */
    private static ObjectKeyValue.CompositeKey userPreferenceCompositeKey(final String username, final String dataKey) {
        return new ObjectKeyValue.CompositeKey() {
            @Override
            public String getObjectType() {
                return "user";
            }

            @Override
            public String getObjectId() {
                return username;
            }

            @Override
            public String getKey() {
                return dataKey;
            }
        };
    }


    /**
     * The key and value are matched without regard to case: a stored ("distance", "Unlimited")
     * becomes distance "" under the lower-case key, and ("distance", "5") is copied as "5". Every
     * other row is copied unchanged.
     */
    private static void _put__ao_to_interchange(final Map<String, String> map, final String key, final String value) {
        if ("distance".equalsIgnoreCase(key) && DISTANCE_UNLIMITED_VALUE.equalsIgnoreCase(value)) {
            map.put("distance", ""); // user interchange
            return;
        }
        map.put(key, value);
    }

    private void _updateOrCreate__interchange_to_ao(final String username, final String key, final String value) {
        // A blank distance is saved as "unlimited", so reading it back yields "" again rather than
        // the default 3.
        final boolean isUnlimitedDistance = "distance".equalsIgnoreCase(key) && Strings.isBlank(value);
        if (isUnlimitedDistance)
            updateOrCreate(username, "distance", DISTANCE_UNLIMITED_VALUE);
        else
            updateOrCreate(username, key, value);
    }
}
