/*
 * Records which users have marked which trace configurations as favorites, one AccessControlAO row
 * per pair. Each row has OBJ "trace-configuration", OI set to the configuration id as a string,
 * ASPECT "favorite", PTYPE "user" and PID set to the username. Every operation runs inside an
 * ActiveObjects transaction. The private find query, which filters on the user, serves both adding
 * a favorite and checking one. Counting and the bulk delete leave out PID, so they match every
 * user's rows for that configuration.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.collection.HashMap;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.lib.ActiveObjectz;
import vivid.trace.ao.AccessControlAO;

@Named
public class Favorites {
    /**
     * This ASPECT value separates favorite rows from other rows kept in the same access-control
     * table.
     */
    private static final String FAVORITE_AO_ASPECT = "favorite";

    private final ActiveObjects activeObjects;

    @Inject
    public Favorites(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * Looks for an existing row first and creates one only if none is found, so a repeated call
     * for the same user and configuration adds nothing.
     */
    public void favoriteTraceConfiguration(int traceConfigurationId, ApplicationUser user) {
        String username = user.getUsername();

        activeObjects.executeInTransaction(() -> {
            AccessControlAO[] entities = find(activeObjects, traceConfigurationId, username);

            if (entities == null || entities.length < 1) {
                // The map keys are the column names used in every where clause in this class. The
                // id is stored as a decimal string, so 42 becomes "42", and other queries must
                // format it the same way to match.
                Map<String, Object> map =
                    HashMap.<String, Object>of(
                        "OBJ", "trace-configuration",
                        "OI", Integer.toString(traceConfigurationId),
                        "ASPECT", FAVORITE_AO_ASPECT,
                        "PTYPE", "user",
                        "PID", username).toJavaMap();

                activeObjects.create(AccessControlAO.class, map);
            }

            // noinspection NullableProblems
            return null;
        });
    }

    /**
     * Any matching row counts as favorited, even if there are several. An anonymous user has no
     * favorites.
     */
    public boolean isTraceConfigurationFavorited(int traceConfigurationId, ApplicationUser user) {
        if (user == null) {
            return false;
        }
        String username = user.getUsername();

        AccessControlAO[] entities =
            activeObjects.<AccessControlAO[]>executeInTransaction(
                () -> find(activeObjects, traceConfigurationId, username));

        return
            entities != null && entities.length >= 1;
    }

    /**
     * Counts rows across all users; a user with duplicate rows is counted once per row.
     */
    public int traceConfigurationFavoriteCount(int traceConfigurationId) {
        return activeObjects.<Integer>executeInTransaction(
            () -> activeObjects.count(
                AccessControlAO.class,
                ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT", "PTYPE"),
                "trace-configuration", Integer.toString(traceConfigurationId), FAVORITE_AO_ASPECT,
                "user"));
    }

    /**
     * Removes every user's favorite rows for the configuration in one SQL delete. The transaction
     * lambda needs a return value, hence the null.
     */
    public void deleteAllForTraceConfiguration(int traceConfigurationId) {
        activeObjects.<Integer>executeInTransaction(
            () -> {
                activeObjects.deleteWithSQL(
                    AccessControlAO.class,
                    ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT", "PTYPE"),
                    "trace-configuration", Integer.toString(traceConfigurationId), FAVORITE_AO_ASPECT,
                    "user");

                // noinspection NullableProblems
                return null;
            });
    }

    /**
     * Deletes every matching row for this user, so duplicate rows are removed too.
     */
    public void unfavoriteTraceConfiguration(int traceConfigurationId, ApplicationUser user) {
        String username = user.getUsername();

        activeObjects.executeInTransaction(() -> {
            activeObjects.deleteWithSQL(
                AccessControlAO.class,
                ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT", "PTYPE", "PID"),
                "trace-configuration", Integer.toString(traceConfigurationId), FAVORITE_AO_ASPECT,
                "user", username);

            // noinspection NullableProblems
            return null;
        });
    }

    /**
     * The column names given to buildWhereStr must stay in the same order as the values that
     * follow them, because each value fills the placeholder for its column.
     */
    private static AccessControlAO[] find(ActiveObjects activeObjects, int traceConfigurationId, String username) {
        return
            activeObjects.find(
                AccessControlAO.class,
                ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT", "PTYPE", "PID"),
                "trace-configuration", Integer.toString(traceConfigurationId), FAVORITE_AO_ASPECT,
                "user", username);
    }
}
