// Stand-in for the host (Active Objects): entities in an HSQLDB database through the activeobjects 0.8.2 EntityManager.
package host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.sal.api.transaction.TransactionCallback;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.Transaction;
import net.java.ao.cache.Cache;
import net.java.ao.cache.CacheLayer;
import net.java.ao.cache.RAMCache;
import net.java.ao.cache.RelationsCache;
import net.java.ao.db.HSQLDatabaseProvider;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.ddl.DDLAction;
import net.java.ao.schema.ddl.DDLActionType;
import net.java.ao.schema.ddl.DDLField;
import net.java.ao.schema.ddl.DDLTable;

/**
 * The add-on's {@link ActiveObjects}, over an HSQLDB database at the given JDBC URL
 * ({@code jdbc:hsqldb:mem:NAME} or {@code jdbc:hsqldb:file:HOME/db/ao}). Table and column names
 * are the entities' {@code @Table} and {@code @Accessor}/{@code @Mutator} names, so raw SQL
 * criteria use them. {@code @StringLength(UNLIMITED)} columns are LONGVARCHAR and
 * {@code @Indexes} are created by {@link #migrate}. {@link #upgrade} runs an {@code <ao>}
 * module's upgrade tasks against a model version kept in a table of its own; call {@link #close}
 * when the host stops.
 */
public class HostActiveObjects implements ActiveObjects {
    private static final String MODEL_VERSION_TABLE = "HOST_AO_MODEL_VERSION";
    // 0.8.2 turns its SQL log off without keeping the logger, which can then be collected and
    // come back at INFO; holding it keeps the log off.
    private static final Logger AO_LOG = Logger.getLogger("net.java.ao");

    static {
        AO_LOG.setLevel(Level.OFF);
    }

    private final Provider provider;
    private final EntityManager entityManager;
    private final ThreadLocal<Boolean> inTransaction = ThreadLocal.withInitial(() -> false);
    // Entity values are kept per thread and dropped by endRequest, so a change a request sets on
    // an entity but does not save does not reach other requests, as with Jira's Active Objects.
    private final ThreadLocal<RAMCache> requestCache = ThreadLocal.withInitial(RAMCache::new);

    public HostActiveObjects(String jdbcUrl) {
        provider = new Provider(jdbcUrl);
        entityManager = new EntityManager(provider);
        entityManager.setCache(new Cache() {
            @Override public CacheLayer getCacheLayer(RawEntity<?> entity) { return requestCache.get().getCacheLayer(entity); }
            @Override public RelationsCache getRelationsCache() { return requestCache.get().getRelationsCache(); }
            @Override public void dispose() { requestCache.remove(); }
        });
    }

    /** Drops the entity values the current thread has read or set and not saved. */
    public void endRequest() {
        requestCache.remove();
    }

    /**
     * Runs, in model version order, each task whose version is newer than the stored one, and
     * stores its version after it has run.
     */
    public void upgrade(List<ActiveObjectsUpgradeTask> tasks) {
        List<ActiveObjectsUpgradeTask> ordered = new ArrayList<>(tasks);
        ordered.sort(Comparator.comparing(ActiveObjectsUpgradeTask::getModelVersion));
        ModelVersion current = readModelVersion();
        for (ActiveObjectsUpgradeTask task : ordered) {
            if (task.getModelVersion().isNewerThan(current)) {
                task.upgrade(current, this);
                current = task.getModelVersion();
                writeModelVersion(current);
            }
        }
    }

    /**
     * {@link #migrate} for the entity classes of an {@code <ao>} module.
     */
    @SuppressWarnings("unchecked")
    public void migrateEntities(List<Class<?>> entities) {
        migrate(entities.toArray(new Class[0]));
    }

    public void close() {
        provider.dispose();
    }

    @Override
    public synchronized void migrate(Class<? extends RawEntity<?>>... entities) {
        for (Class<? extends RawEntity<?>> entity : entities) {
            String table = entityManager.getTableNameConverter().getName(entity);
            for (Method method : entity.getMethods()) {
                StringLength length = method.getAnnotation(StringLength.class);
                if (length != null && length.value() == StringLength.UNLIMITED) {
                    provider.unlimitedColumns.add(
                        (table + "." + entityManager.getFieldNameConverter().getName(method)).toUpperCase());
                }
            }
        }
        try {
            entityManager.migrate(entities);
            for (Class<? extends RawEntity<?>> entity : entities) {
                createIndexes(entity);
            }
        } catch (SQLException | NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, Map<String, Object> params) {
        try {
            return entityManager.create(type, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        try {
            return entityManager.find(type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters) {
        try {
            return entityManager.find(type, criteria, parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type) {
        try {
            return entityManager.count(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type, Query query) {
        try {
            return entityManager.count(type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type, String criteria, Object... parameters) {
        try {
            return entityManager.count(type, criteria, parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters) {
        String sql = "DELETE FROM " + entityManager.getTableNameConverter().getName(type) + " WHERE " + criteria;
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nested calls join the outer transaction. A runtime exception from the callback rolls the
     * transaction back and is rethrown.
     */
    @Override
    public <T> T executeInTransaction(TransactionCallback<T> callback) {
        if (inTransaction.get()) {
            return callback.doInTransaction();
        }
        inTransaction.set(true);
        try {
            return new Transaction<T>(entityManager) {
                @Override
                protected T run() throws SQLException {
                    try {
                        return callback.doInTransaction();
                    } catch (RuntimeException e) {
                        // 0.8.2's Transaction rolls back on SQLException only.
                        throw new CallbackFailure(e);
                    }
                }
            }.execute();
        } catch (CallbackFailure e) {
            throw e.failure;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            inTransaction.remove();
        }
    }

    private void createIndexes(Class<? extends RawEntity<?>> entity) throws SQLException, NoSuchMethodException {
        Indexes indexes = entity.getAnnotation(Indexes.class);
        if (indexes == null) {
            return;
        }
        String table = entityManager.getTableNameConverter().getName(entity);
        try (Connection connection = provider.getConnection()) {
            Set<String> existing = new HashSet<>();
            try (ResultSet rs = connection.getMetaData().getIndexInfo(null, null, table.toUpperCase(), false, false)) {
                while (rs.next()) {
                    existing.add(rs.getString("INDEX_NAME"));
                }
            }
            for (Index index : indexes.value()) {
                String name = ("IX_" + table + "_" + index.name()).toUpperCase();
                if (existing.contains(name)) {
                    continue;
                }
                List<String> columns = new ArrayList<>();
                for (String methodName : index.methodNames()) {
                    columns.add(entityManager.getFieldNameConverter().getName(entity.getMethod(methodName)));
                }
                try (Statement statement = connection.createStatement()) {
                    statement.executeUpdate(
                        "CREATE INDEX " + name + " ON " + table + " (" + String.join(", ", columns) + ")");
                }
            }
        }
    }

    private ModelVersion readModelVersion() {
        try (Connection connection = provider.getConnection()) {
            try (ResultSet tables = connection.getMetaData().getTables(null, null, MODEL_VERSION_TABLE, null)) {
                if (!tables.next()) {
                    return ModelVersion.valueOf("0");
                }
            }
            try (Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT MODEL_VERSION FROM " + MODEL_VERSION_TABLE)) {
                return rs.next() ? ModelVersion.valueOf(rs.getString(1)) : ModelVersion.valueOf("0");
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeModelVersion(ModelVersion version) {
        try (Connection connection = provider.getConnection();
             Statement statement = connection.createStatement()) {
            try (ResultSet tables = connection.getMetaData().getTables(null, null, MODEL_VERSION_TABLE, null)) {
                if (!tables.next()) {
                    statement.executeUpdate("CREATE TABLE " + MODEL_VERSION_TABLE + " (MODEL_VERSION VARCHAR(32))");
                }
            }
            statement.executeUpdate("DELETE FROM " + MODEL_VERSION_TABLE);
            statement.executeUpdate("INSERT INTO " + MODEL_VERSION_TABLE + " VALUES ('" + version + "')");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Carries a callback's runtime exception through 0.8.2's Transaction, which then rolls back.
     */
    private static class CallbackFailure extends SQLException {
        private final RuntimeException failure;

        CallbackFailure(RuntimeException failure) {
            this.failure = failure;
        }
    }

    /**
     * The HSQLDB provider: migration never drops, the registered TABLE.COLUMN names are
     * LONGVARCHAR (left alone once created) and ids start at 1 (HSQLDB would start at 0).
     */
    private static class Provider extends HSQLDatabaseProvider {
        private final Set<String> unlimitedColumns = new HashSet<>();
        private String currentTable;

        Provider(String jdbcUrl) {
            super(jdbcUrl, "sa", "");
        }

        @Override
        protected String renderAutoIncrement() {
            return "GENERATED BY DEFAULT AS IDENTITY (START WITH 1)";
        }

        @Override
        public String[] renderAction(DDLAction action) {
            // Migration adds and changes but never drops: 0.8.2 would drop every table, column and
            // index of entities not passed to this migrate call.
            if (action.getActionType() == DDLActionType.DROP
                || action.getActionType() == DDLActionType.ALTER_DROP_COLUMN
                || action.getActionType() == DDLActionType.DROP_INDEX) {
                return new String[0];
            }
            currentTable = action.getTable() == null ? null : action.getTable().getName();
            return super.renderAction(action);
        }

        private boolean isUnlimited(DDLField field) {
            return currentTable != null
                && unlimitedColumns.contains((currentTable + "." + field.getName()).toUpperCase());
        }

        @Override
        protected String renderFieldType(DDLField field) {
            return isUnlimited(field) ? "LONGVARCHAR" : super.renderFieldType(field);
        }

        @Override
        protected boolean considerPrecision(DDLField field) {
            return !isUnlimited(field) && super.considerPrecision(field);
        }

        @Override
        protected String[] renderAlterTableChangeColumn(DDLTable table, DDLField oldField, DDLField field) {
            // The schema reader does not map LONGVARCHAR back, so such a column always looks changed.
            return isUnlimited(field) ? new String[0] : super.renderAlterTableChangeColumn(table, oldField, field);
        }
    }
}
