package vivid.lib;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;

import net.java.ao.Entity;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.slf4j.LoggerFactory;

/**
 * Active Objects helpers. The private constructor blocks instances.
 */
public class ActiveObjectz {
    private static final int PAGE_SIZE = 100;

    private ActiveObjectz() {}

    /**
     * Where clause that matches every column to one parameter: ("OT", "OI") gives
     * "OT = ? AND OI = ?".
     */
    public static String buildWhereStr(String... columnNames) {
        StringBuilder sb = new StringBuilder();
        for (String columnName : columnNames) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(columnName).append(" = ?");
        }
        return sb.toString();
    }

    /**
     * An IN condition with one parameter per value, to follow a column name: three values give
     * " IN (?,?,?)". The leading space lets callers append it directly.
     */
    public static String buildInStr(Collection<?> values) {
        return " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }

    /**
     * Deletes the entities. Nothing is sent to the database when there are none.
     */
    public static void deleteEntities(ActiveObjects activeObjects, RawEntity<?>... entities) {
        if (entities.length > 0) {
            activeObjects.delete(entities);
        }
    }

    /**
     * Hands every row of the table to the action, in ID order and loaded a page at a time, so a
     * large table never sits in memory at once. The action may save the entity it is given. The
     * count is logged under loggingClass.
     */
    public static <T extends Entity> void pagedExecution(
            ActiveObjects activeObjects,
            Class<T> entityType,
            Consumer<T> action,
            Class<?> loggingClass) {
        int lastId = Integer.MIN_VALUE;
        int count = 0;
        T[] page;
        do {
            // Paging by the last ID seen, not by offset, so rows the action changes cannot shift
            // the pages.
            page = activeObjects.find(entityType, Query.select().where("ID > ?", lastId).order("ID").limit(PAGE_SIZE));
            for (T entity : page) {
                action.accept(entity);
                lastId = entity.getID();
            }
            count += page.length;
        } while (page.length == PAGE_SIZE);
        LoggerFactory.getLogger(loggingClass).info("Processed {} {} rows", count, entityType.getSimpleName());
    }
}
