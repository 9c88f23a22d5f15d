/*
 * Keeps each user's most recently used trace configurations as MRUAO rows. Each row is keyed by
 * object type "trace-configuration", the configuration id as a decimal string and the username,
 * and carries a millisecond timestamp. updateOrInsert refreshes or creates a user's row inside a
 * transaction. getMRUs reads the rows newest first through get and trims them once they pile up,
 * and the two delete methods clear rows by configuration id or by username. The column names "OT",
 * "OI", "U" and "T" appear both in queries and in the create map, so they must match.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.collection.HashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.Query;

import vivid.lib.ActiveObjectz;
import vivid.trace.ao.MRUAO;

@Named
public class TraceConfigurationMRU {
    /**
     * Pruning starts at 16 or more rows and keeps the 8 newest: 15 rows come back untouched, while
     * 16 rows lose 8 and return 8.
     */
    private static final int MRU_PRUNE_THRESHOLD = 16;
    private static final int MRU_PRUNE_TO = 8;

    private final ActiveObjects activeObjects;

    @Inject
    public TraceConfigurationMRU(final @ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * Requires a non-null user, since get calls getUsername. Because get sorts by "T DESC", every
     * index from MRU_PRUNE_TO on holds an older entry, so exactly those are deleted.
     */
    public List<MRUAO> getMRUs(final ApplicationUser user) {
        final List<MRUAO> mrus = get(user);
        if (mrus.size() < MRU_PRUNE_THRESHOLD)
            return mrus;
        // else need to prune;
        final int nToPrune = (mrus.size() - MRU_PRUNE_TO);
        ActiveObjectz.deleteEntities(activeObjects, mrus.subList(MRU_PRUNE_TO, mrus.size()).toArray(new MRUAO[nToPrune]));
        // Returns a view over the fetched list holding only the entries that were kept.
        return mrus.subList(0, MRU_PRUNE_TO);
    }

    public void updateOrInsert(final int traceConfigurationId, final ApplicationUser user) {
        // An anonymous user has no most recently used list.
        if (user == null) {
            return;
        }
        final String username = user.getUsername();
        // Taken once, before the transaction, so an update and a create record the same kind of
        // value.
        final long timestamp = System.currentTimeMillis();
        activeObjects.executeInTransaction(() -> {
            // The id is compared as a string, so it must be converted exactly as in the create map
            // below.
            final MRUAO entities[] = activeObjects.find(MRUAO.class, Query.select().where(ActiveObjectz.buildWhereStr("OT", "OI", "U"), new Object[]{"trace-configuration", Integer.toString(traceConfigurationId), username}));
            final boolean hasEntities = (entities != null) && (entities.length >= 1);
            if (hasEntities) {
                // If several rows match, only the first is refreshed.
                final MRUAO entity = entities[0];
                entity.setTimestamp(timestamp);
                entity.save();
            } else {
                // The new row fills the same four columns that the queries filter and sort on.
                final Map<String, Object> map = HashMap.<String, Object>of("OT", "trace-configuration", "OI", Integer.toString(traceConfigurationId), "U", username, "T", timestamp).toJavaMap();
                activeObjects.create(MRUAO.class, map);
            }
            return null;
        });
    }

    /**
     * Removes this configuration from every user's list, matching on type and id only.
     */
    public void deleteAllForTraceConfigurationId(final int traceConfigurationId) {
        activeObjects.executeInTransaction(() -> {
            final MRUAO entities[] = activeObjects.find(MRUAO.class, Query.select().where(ActiveObjectz.buildWhereStr("OT", "OI"), new Object[]{"trace-configuration", Integer.toString(traceConfigurationId)}));
            activeObjects.delete(entities);
            return entities.length;
        });
    }

    /**
     * Matches on username alone, so it removes that user's rows of any object type.
     */
    public void deleteAllForUser(final String username) {
        activeObjects.executeInTransaction(() -> {
            final MRUAO entities[] = activeObjects.find(MRUAO.class, Query.select().where(ActiveObjectz.buildWhereStr("U"), new Object[]{username}));
            activeObjects.delete(entities);
            return null;
        });
    }

    /**
     * Returns a mutable ArrayList ordered newest first, so getMRUs can slice it with subList.
     */
    private List<MRUAO> get(final ApplicationUser user) {
        final String username = user.getUsername();
        final MRUAO entities[] = activeObjects.executeInTransaction(() -> activeObjects.find(MRUAO.class, Query.select().where(ActiveObjectz.buildWhereStr("OT", "U"), new Object[]{"trace-configuration", username}).order("T DESC")));
        final List<MRUAO> res = new ArrayList<>(entities.length);
        Collections.addAll(res, entities);
        return res;
    }
}
