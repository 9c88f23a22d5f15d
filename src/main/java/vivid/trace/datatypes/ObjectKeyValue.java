/*
 * Stores string values in ObjectKeyValueAO rows with columns OT, OI, K and V, addressed by object
 * type, object id and key. Every read and write runs in an ActiveObjects transaction and goes
 * through find, which matches all three key columns. updateOrCreate changes the first match or
 * inserts a row, getValue returns the first match, and getAsInt parses it with a fallback. delete
 * removes the rows of one key, while deleteObject removes every key of one object.
 */
package vivid.trace.datatypes;

import com.atlassian.activeobjects.external.ActiveObjects;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import net.java.ao.Query;

import vivid.lib.ActiveObjectz;
import vivid.lib.Primitives;
import vivid.trace.ao.ObjectKeyValueAO;

// AO-backed ad-hoc data look-up for objects keyed by (objectType, objectId, key) that holds a value
public class ObjectKeyValue {
    private ObjectKeyValue() { }

    // A CompositeKey consists of three components that identify the object to which value is bound.
    public interface CompositeKey {
        String getObjectType();
        String getObjectId();
        String getKey();
    }

    public static void delete(final ActiveObjects activeObjects, final CompositeKey compositeKey) {
        activeObjects.executeInTransaction(() -> {
            // Removes every row matching the key, not only the first, and does nothing when none
            // match.
            activeObjects.delete(find(activeObjects, compositeKey));
            return null;
        });
    }

    public static void deleteObject(final ActiveObjects activeObjects,
                                    final String objectType,
                                    final String objectId) {
        // One SQL delete matching only object type and object id, so all keys of that object go at
        // once.
        activeObjects.executeInTransaction(() ->
            activeObjects.deleteWithSQL(
                    ObjectKeyValueAO.class,
                    ActiveObjectz.buildWhereStr("OT", "OI"),
                    objectType, objectId));
    }

    private static ObjectKeyValueAO[] find(final ActiveObjects activeObjects,
                                           final CompositeKey compositeKey) {
        return activeObjects.find(
                ObjectKeyValueAO.class,
                Query.select().where(
                        ActiveObjectz.buildWhereStr("OT", "OI", "K"),
                        compositeKey.getObjectType(),
                        compositeKey.getObjectId(),
                        compositeKey.getKey()));
    }

    public static Option<String> getValue(final ActiveObjects activeObjects,
                                          final CompositeKey compositeKey) {
        return (Option<String>)
            activeObjects.executeInTransaction(() -> {
                final ObjectKeyValueAO[] entities = find(activeObjects, compositeKey);
                // If several rows match, the first one returned wins; no match, or a null stored
                // value through Option.of, yields none.
                if (entities != null && entities.length >= 1) {
                    return Option.of(entities[0].getValue());
                } else {
                    return Option.none();
                }
            });
    }

    /**
     * Returns defolt both when nothing is stored and when Primitives.asInteger gives none for the
     * text, e.g. stored "abc" with defolt 3000 returns 3000.
     */
    public static int getAsInt(final ActiveObjects activeObjects, final CompositeKey compositeKey, final int defolt) {
        final Option<String> optStringValue = getValue(activeObjects, compositeKey);
        if (optStringValue.isDefined()) {
            final Option<Integer> optIntValue = Primitives.asInteger(optStringValue.get());
            if (optIntValue.isDefined()) {
                return optIntValue.get();
            }
        }
        return defolt;
    }

    public static void updateOrCreate(final ActiveObjects activeObjects,
                                      final CompositeKey compositeKey,
                                      final String value) {
        // The look-up and the write share one transaction, so they run as a single unit of work.
        activeObjects.executeInTransaction(() -> {
            final ObjectKeyValueAO[] entities = find(activeObjects, compositeKey);
            if (entities != null && entities.length >= 1) {
                final ObjectKeyValueAO entity = entities[0];
                entity.setValue(value);
                entity.save();
            } else {
                // Map keys are the AO column names, the same ones find filters on.
                final HashMap<String,Object> map = HashMap.of(
                        "OT", compositeKey.getObjectType(),
                        "OI", compositeKey.getObjectId(),
                        "K", compositeKey.getKey(),
                        "V", value);
                activeObjects.create(ObjectKeyValueAO.class, map.toJavaMap());
            }
            // The transaction callback must return a value; null is returned since the caller
            // ignores it.
            return null;
        });
    }
}
