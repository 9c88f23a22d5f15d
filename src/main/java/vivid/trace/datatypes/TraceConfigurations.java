/*
 * Stores and serves trace configuration entities through ActiveObjects and keeps the records that
 * hang off each one in step: its access list, favorites and most-recently-used entries.
 * createTraceConfiguration and deleteTraceConfiguration bracket an entity's life. Creation stores
 * the row, then makes the creator OWNER, favorites it for them and records it as recently used.
 * Deletion removes the recently-used, favorite and access entries before the row itself. getAsMap
 * turns one entity into a JSON-ready map by running the requested providers from PROVIDERS against
 * a Context built for that call. The private create, delete and update helpers, and get, run each
 * store operation inside an ActiveObjects transaction.
 */
package vivid.trace.datatypes;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.Query;

import vivid.lib.ActiveObjectz;
import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;
import vivid.polypara.annotation.Constant;
import vivid.trace.accesscontrols.TraceConfigurationAccessControl;
import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.Factory;
import vivid.trace.components.Favorites;
import vivid.trace.components.Providers;
import vivid.trace.components.TraceConfigurationMRU;

/**
 * Implementation of the <b>Trace Configuration</b> entity.
 * <p>
 * Most methods of this class do not perform access control:
 * <ul>
 *   <li>{@link TraceConfigurations#get(int)}</li>
 *   <li>{@link TraceConfigurations#create(String, String, String, long)}</li>
 *   <li>{@link TraceConfigurations#delete(int)}</li>
 * </ul>
 * Any caller should use method {@link TraceConfigurationAccessControl#canAccess(int, ApplicationUser,
 * TraceConfigurationAccessControl.TraceConfigurationAccess)} of
 * {@link TraceConfigurationAccessControl}.
 */
@Named
@SuppressWarnings("unused")
public class TraceConfigurations {

    /**
     * Output keys for getAsMap. Each provider below returns exactly one of these from getKey, and
     * a caller chooses which fields appear in the map by passing some of these strings in its keys
     * collection.
     */
    @Constant public static final String
            ACL_JSON_KEY              = "acl",
            CONFIGURATION_JSON_KEY    = "configuration",
            CREATION_JSON_KEY         = "creation",
            EFFECTIVE_ACCESS_JSON_KEY = "effective-access",
            FAVORITE_JSON_KEY         = "favorite",
            FAVORITE_COUNT_JSON_KEY   = "favorite-count",
            ID_JSON_KEY               = "id",
            NAME_JSON_KEY             = "name";

    /**
     * Injected collaborators, held for the component's lifetime; getAsMap copies the ones the
     * providers need into each Context.
     */
    private final ActiveObjects activeObjects;
    private final Factory factory;
    private final Favorites favorites;
    private final TraceConfigurationAccessControl traceConfigurationAccessControl;
    private final TraceConfigurationMRU traceConfigurationMRU;

    @Inject
    public TraceConfigurations(@ComponentImport ActiveObjects activeObjects,
                               Factory factory,
                               Favorites favorites,
                               TraceConfigurationAccessControl traceConfigurationAccessControl,
                               TraceConfigurationMRU traceConfigurationMRU) {

        this.activeObjects = activeObjects;
        this.factory = factory;
        this.favorites = favorites;
        this.traceConfigurationAccessControl = traceConfigurationAccessControl;
        this.traceConfigurationMRU = traceConfigurationMRU;
    }
    
    /**
     * Bundles the requesting user and one entity with the services the providers need. The
     * providers are static constants, so they cannot reach this class's instance fields, and they
     * take everything through this object instead. A new Context is built on every getAsMap call
     * because the user and the entity differ from call to call.
     */
    private static class Context {
        private final ApplicationUser user;
        private final Favorites favorites;
        private final TraceConfigurationAO traceConfigurationAO;
        private final TraceConfigurationAccessControl traceConfigurationAccessControl;
        private final Factory factory;
        
        private Context(ApplicationUser user,
                        Favorites favorites,
                        TraceConfigurationAO traceConfigurationAO,
                        TraceConfigurationAccessControl traceConfigurationAccessControl,
                        Factory factory) {
            
            this.user = user;
            this.favorites = favorites;
            this.traceConfigurationAO = traceConfigurationAO;
            this.traceConfigurationAccessControl = traceConfigurationAccessControl;
            this.factory = factory;
        }
    }
    
    private static final Providers.Provider<Context> ACCESS_CONTROL_LIST =
            new Providers.Provider<Context>() {
        
        public String getKey() {
            return ACL_JSON_KEY;
        }
        
        // Fetches the entity's access list by its ID, then asks TraceVisibilityAccessControl to
        // add the NAME optional field to the entries before storing the result under the "acl"
        // key.
        public void provideData(final Context context, final Map<String, Object> accumulator) {
            final int id = context.traceConfigurationAO.getID();
            final Collection<Map<String, String>> acl = context.traceConfigurationAccessControl.getAcl(id);
            accumulator.put(
                    getKey(),
                    TraceVisibilityAccessControl.embellishWithOptionalFields(
                            acl,
                            new TraceVisibilityAccessControl.OptionalFields[] {
                                    TraceVisibilityAccessControl.OptionalFields.NAME },
                            context.factory));
        }
    };

    private static final Providers.Provider<Context> CONFIGURATION =
            new Providers.Provider<Context>() {
        
        public String getKey() {
            return CONFIGURATION_JSON_KEY;
        }
        
        public void provideData(final Context context, final Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.traceConfigurationAO.getConfiguration());
        }
    };

    private static final Providers.Provider<Context> CREATION =
            new Providers.Provider<Context>() {
        
        public String getKey() {
            return CREATION_JSON_KEY;
        }
        
        // The creator block is added only when the stored username resolves to a user. For a
        // configuration whose creator was cleared by eraseCreatedByThisUser, or whose user can no
        // longer be found, the map holds only the timestamp.
        public void provideData(final Context context, final Map<String, Object> accumulator) {
            final String username = context.traceConfigurationAO.getCreatedBy();
            final ApplicationUser user = context.factory.userManager.getUserByName(username);
            final Map<String, Object> data = new HashMap<>();
            if (user != null) {
                data.put("creator", io.vavr.collection.HashMap.of(
                        "id", username,
                        "name", user.getDisplayName(),
                        "type", "user").toJavaMap());
            }
            data.put("timestamp", context.traceConfigurationAO.getCreationTimestamp());
            accumulator.put(getKey(), data);
        }
    };

    private static final Providers.Provider<Context> EFFECTIVE_ACCESS =
            new Providers.Provider<Context>() {
        
        public String getKey() {
            return EFFECTIVE_ACCESS_JSON_KEY;
        }
        
        // Looks up the access level this user holds on this configuration.
        public void provideData(final Context context, final Map<String, Object> accumulator) {
            final Option<TraceConfigurationAccessControl.TraceConfigurationAccess> effectiveAccess =
                    context.traceConfigurationAccessControl.effectiveAccess(
                    context.traceConfigurationAO.getID(), context.user);
            // When the user has no access level, the key is left out of the map entirely rather
            // than mapped to null, so callers must test for the key's presence.
            if (effectiveAccess.isDefined()) {
                accumulator.put(getKey(),effectiveAccess.get().toString());
            }
        }
    };

    private static final Providers.Provider<Context> FAVORITE =
            new Providers.Provider<Context>() {
        
        public String getKey() {
            return FAVORITE_JSON_KEY;
        }
        
        // Per-user flag: whether the requesting user has this configuration among their favorites.
        public void provideData(final Context context, final Map<String, Object> accumulator) {
            accumulator.put(
                    getKey(), context.favorites.isTraceConfigurationFavorited(
                    context.traceConfigurationAO.getID(), context.user));
        }
    };

    private static final Providers.Provider<Context> FAVORITE_COUNT =
            new Providers.Provider<Context>() {
        
        public String getKey() {
            return FAVORITE_COUNT_JSON_KEY;
        }
        
        // Takes only the configuration ID, so the count does not depend on which user is asking.
        public void provideData(final Context context, final Map<String, Object> accumulator) {
            accumulator.put(
                    getKey(), context.favorites.traceConfigurationFavoriteCount(
                    context.traceConfigurationAO.getID()));
        }
    };

    private static final Providers.Provider<Context> ID =
            new Providers.Provider<Context>() {
        
        public String getKey() {
            return ID_JSON_KEY;
        }
        
        public void provideData(final Context context, final Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.traceConfigurationAO.getID());
        }
    };

    private static final Providers.Provider<Context> NAME =
            new Providers.Provider<Context>() {
        
        public String getKey() {
            return NAME_JSON_KEY;
        }
        
        public void provideData(final Context context, final Map<String, Object> accumulator) {
            accumulator.put(getKey(), context.traceConfigurationAO.getName());
        }
    };

    /**
     * Registry of all eight providers. getAsMap hands it the requested keys, so only the fields a
     * caller asks for are computed, and costly lookups such as the access list run only when "acl"
     * is requested.
     */
    private static final Providers<Context> PROVIDERS = new Providers<>(Arrays.asList(
            ACCESS_CONTROL_LIST,
            CONFIGURATION,
            CREATION,
            EFFECTIVE_ACCESS,
            FAVORITE,
            FAVORITE_COUNT,
            ID,
            NAME));

    public TraceConfigurationAO createTraceConfiguration(final String traceConfiguration,
                                                         final String name,
                                                         final ApplicationUser user) {
        // The row must exist first, because the three steps that follow key their records on its
        // ID. The creation time is stored as epoch milliseconds.
        final TraceConfigurationAO entity = this.create(
                traceConfiguration, name, user.getUsername(), Instant.now().toEpochMilli());
        // Granting the creator OWNER means the new configuration's access list has an owner from
        // the start, the same rule validateAcl enforces on later edits.
        traceConfigurationAccessControl.set(entity.getID(), user, TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER);
        favorites.favoriteTraceConfiguration(entity.getID(), user);
        traceConfigurationMRU.updateOrInsert(entity.getID(), user);
        return entity;
    }

    public void deleteTraceConfiguration(final int id) {
        // Dependent records are removed before the row, so no recently-used, favorite or access
        // entry is left pointing at an ID whose configuration is already gone. These four calls
        // run one after another and are not wrapped in a single shared transaction here.
        traceConfigurationMRU.deleteAllForTraceConfigurationId(id);
        favorites.deleteAllForTraceConfiguration(id);
        traceConfigurationAccessControl.delete(id);
        delete(id);
    }

    public Map<String, Object> getAsMap(final ApplicationUser user,
                                        final TraceConfigurationAO entity,
                                        final Collection<String> keys) {
        // The Context carries the caller's user, so user-specific fields such as favorite and
        // effective-access reflect whoever is asking.
        final Context context = new Context(
                user, favorites, entity, traceConfigurationAccessControl, factory);
        return PROVIDERS.fulfill(keys, context);
    }

    /**
     * We do not show anything unless
     * <ul>
     *     <li>the caller has 'Jira Administration' permission or</li>
     *     <li>the caller is in the trace configuration ACL</li>
     * </ul>
     */
    public Option<TraceConfigurationAO> getTraceConfiguration(int traceConfigurationId, ApplicationUser user) {
        final Option<TraceConfigurationAO> entity = get(traceConfigurationId);
        if (entity.isEmpty()) {
            return Option.none();
        }
        // A null user counts as having no administrator access, and the access-list check below
        // still runs with that null user.
        final boolean hasAdminAccess = (user != null)
                && Jira.hasJiraAdministratorsPermission(factory.globalPermissionManager, user);
        // The entity is returned when either test passes. An administrator gets it regardless of
        // the access list; a non-administrator who fails the VIEWER check gets none, the same
        // result as for an ID that does not exist.
        if (!hasAdminAccess
                && !traceConfigurationAccessControl.canAccess(
                traceConfigurationId,
                user,
                TraceConfigurationAccessControl.TraceConfigurationAccess.VIEWER)) {
            return Option.none();
        }
        return entity;
    }

    /**
     * Retrieve a collection of all {@link TraceConfigurationAO}s <b>without</b> checking the
     * permission.
     *
     * @return List of all trace configurations
     */
    public Collection<TraceConfigurationAO> listAllTraceConfigurations() {
        // Arrays.asList wraps the found array as a fixed-size list, so callers cannot add or
        // remove elements.
        return Arrays.asList(
                activeObjects.executeInTransaction(() ->
                        activeObjects.find(TraceConfigurationAO.class)));
    }

    /**
     * See {@link #getTraceConfiguration(int, ApplicationUser)}.
     */
    public Collection<TraceConfigurationAO> listVisibleTraceConfigurations(final ApplicationUser user) {
        // Loads every configuration in one transaction, then filters in memory, keeping each
        // entity for which canAccess passes at the VIEWER level for this user.
        final TraceConfigurationAO[] entities = activeObjects.executeInTransaction(() ->
                this.activeObjects.find(TraceConfigurationAO.class));
        final Collection<TraceConfigurationAO> res = new ArrayList<>(entities.length);
        for (TraceConfigurationAO entity : entities) {
            if (this.traceConfigurationAccessControl.canAccess(
                    entity.getID(), user, TraceConfigurationAccessControl.TraceConfigurationAccess.VIEWER)) {
                res.add(entity);
            }
        }
        return res;
    }

    /**
     * Returns a message when validation fails and none on success. Only the validated access list
     * is stored, which may be a promoted copy of the input rather than the input itself.
     */
    public Option<Message> setAcl(String traceConfigurationId, Collection<Map<String, String>> acl) {
        final Either<Message, Collection<Map<String, String>>> result = validateAcl(acl);
        if (result.isLeft()) {
            return Option.of(result.getLeft());
        }
        final Collection<Map<String, String>> validatedACL = result.get();
        this.traceConfigurationAccessControl.setACL(traceConfigurationId, validatedACL);
        return Option.none();
    }

    public void updateTraceConfiguration(TraceConfigurationAO entity, ApplicationUser user) {
        // Records this user's use in the recently-used list, then saves whatever fields the caller
        // has already changed on the entity.
        traceConfigurationMRU.updateOrInsert(entity.getID(), user);
        update(entity);
    }

    /**
     * A null or empty list fails. A list with exactly one entry is accepted, with that entry
     * promoted to owner. A list of two or more entries must already contain an owner, tested
     * through hasAtLeastOneOwner, or it fails.
     */
    private Either<Message, Collection<Map<String, String>>> validateAcl(final Collection<Map<String, String>> acl) {
        if ((acl == null) || acl.isEmpty()) {
            return vte19ACLMustAppointAtLeastOneOwner();
        }
        if (acl.size() == 1) {
            final Map<String, String> ace = acl.iterator().next();
            // Example: a single entry whose "aspect" is "VIEWER" comes back with "aspect" set to
            // the OWNER string and its other keys unchanged. The copy goes through an immutable
            // vavr map, so the caller's map is left untouched.
            final Map<String, String> owner = io.vavr.collection.HashMap.ofAll(ace).put(
                    "aspect",
                    TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER.toString()).toJavaMap();
            return Either.right(Collections.singletonList(owner));
        }
        if (!traceConfigurationAccessControl.hasAtLeastOneOwner(acl)) {
            return vte19ACLMustAppointAtLeastOneOwner();
        }
        return Either.right(acl);
    }

    private Either<Message, Collection<Map<String, String>>> vte19ACLMustAppointAtLeastOneOwner() {
        // Builds the shared failure message used by both rejecting branches of validateAcl.
        return Either.left(VTE19InternalError.message(
                Option.of(factory.i18nResolver),
                "The ACL must appoint at least one owner"));
    }

    /* ***********************************************************************************************
     * Implementation                                                                                *
     *************************************************************************************************/

    private TraceConfigurationAO create(final String configuration,
                                    final String name,
                                    final String username,
                                    final long creationTimestamp) {
        // Creates one row with four column values inside a transaction and returns the new entity,
        // whose ID the caller reads straight away.
        return activeObjects.executeInTransaction(
                () -> activeObjects.create(TraceConfigurationAO.class, io.vavr.collection.HashMap.<String, Object>of(
                        "C", configuration,
                        "N", name,
                        "U", username,
                        "T", creationTimestamp).toJavaMap()));
    }

    private void delete(final int entityId) {
        activeObjects.executeInTransaction(() -> {
            // Deletes whatever rows match the ID. For an unknown ID the array is empty and nothing
            // is removed. The count returned from the transaction is ignored by the caller.
            TraceConfigurationAO[] entities = activeObjects.find(TraceConfigurationAO.class,
                    Query.select().where(ActiveObjectz.buildWhereStr("ID"), entityId));
            activeObjects.delete(entities);
            return entities.length;
        });
    }

    /**
     * Clears the creator on every configuration created by the given username, keeping the
     * configurations themselves. After this, the CREATION provider omits the creator block for
     * those entities.
     */
    public void eraseCreatedByThisUser(final String username) {
        activeObjects.executeInTransaction(() -> {
            TraceConfigurationAO[] entities = activeObjects.find(TraceConfigurationAO.class,
                    Query.select().where(ActiveObjectz.buildWhereStr("U"), username));
            for (TraceConfigurationAO entity : entities) {
                entity.setCreatedBy(null);
                entity.save();
            }
            return null;
        });
    }

    public Option<TraceConfigurationAO> get(final int entityId) {
        // Returns the first matching row, or none when the lookup yields null or an empty array.
        // No access check is made here; getTraceConfiguration layers that check on top of this
        // method.
        return (Option<TraceConfigurationAO>) activeObjects.executeInTransaction(() -> {
            final TraceConfigurationAO[] entities = activeObjects.find(TraceConfigurationAO.class,
                    Query.select().where(ActiveObjectz.buildWhereStr("ID"), entityId));
            return (entities == null) || (entities.length < 1)
                    ? Option.none()
                    : Option.of(entities[0]);
        });
    }

    /**
     * Saving inside a transaction persists any setter changes the caller has already made on the
     * entity.
     */
    private void update(final TraceConfigurationAO entity) {
        activeObjects.executeInTransaction(() -> {
            entity.save();
            return null;
        });
    }
}
