/*
 * Checks saved trace configurations with a new TestHost for each test, because traces, favorites
 * and most-recently-used lists persist. Each test starts from a trace alice creates with create,
 * and share then replaces its ACL to give bob a chosen aspect. The aspect decides which fields a
 * caller may change: an editor may change the configuration, but the name, the ACL and deletion
 * are left to the owner. Favorites and most-recently-used lists are kept per user.
 */
package vivid.trace.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vivid.trace.TestHost;

/**
 * {@code GET|POST trace}, {@code GET|PUT|DELETE trace/{id}} and {@code GET|DELETE trace/mru}.
 */
public class TraceConfigurationResourceTest {
    private TestHost t;

    @Before
    public void start() {
        t = new TestHost();
    }

    @After
    public void stop() throws Exception {
        t.stop();
    }

    /**
     * Requires 200, reporting the whole reply on failure, and returns the body as a JSON object.
     */
    private Map<?, ?> json(String method, String path, String user, String body) {
        TestHost.Reply reply = t.rest(method, path, user, body);
        assertEquals(reply.toString(), 200, reply.status);
        return (Map<?, ?>) reply.json();
    }

    /** A trace created by alice; its id. */
    private String create() {
        // The configuration is itself a JSON string inside the body. The creator becomes owner,
        // and the trace starts among the creator's favorites.
        Map<?, ?> trace = json("POST", "trace", "alice", "{\"configuration\":\"{}\",\"name\":\"Checkout\"}");
        assertEquals("owner", trace.get("effective-access"));
        assertEquals(true, trace.get("favorite"));
        // The id is turned into text for building paths such as "trace/" + id.
        return trace.get("id").toString();
    }

    /**
     * The query is appended to "trace", such as "?all=true". The result is the
     * "trace-configurations" map keyed by trace id.
     */
    private Map<?, ?> list(String query, String user) {
        return (Map<?, ?>) json("GET", "trace" + query, user, null).get("trace-configurations");
    }

    /** alice stays owner, jira-users may view, bob gets the aspect given. */
    private void share(String id, String bobAspect) {
        // Replaces the whole ACL; it keeps alice as owner so that she can make the later changes.
        json("PUT", "trace/" + id, "alice", "{\"acl\":[{\"type\":\"user\",\"id\":\"alice\",\"aspect\":\"owner\"},"
            + "{\"type\":\"group\",\"id\":\"jira-users\",\"aspect\":\"viewer\"},"
            + "{\"type\":\"user\",\"id\":\"bob\",\"aspect\":\"" + bobAspect + "\"}]}");
    }

    @Test
    public void createdTracesAreListedForTheirAclAndAdministrators() {
        String id = create();
        // With favorite=true and a key filter, the list still holds only this trace.
        assertEquals(Collections.singleton(id), list("", "alice").keySet());
        assertEquals(Collections.singleton(id), list("?favorite=true&key=name", "alice").keySet());
        // bob is not on the ACL, so he sees nothing, even with all=true. Only admin sees the trace
        // with all=true.
        assertTrue(list("", "bob").isEmpty());
        assertTrue(list("?all=true", "bob").isEmpty());
        assertEquals(Collections.singleton(id), list("?all=true", "admin").keySet());
        // bob reading a trace he cannot access gets 404, and an id like "x" gets 400.
        assertEquals(404, t.rest("GET", "trace/" + id, "bob", null).status);
        assertEquals(400, t.rest("GET", "trace/x", "alice", null).status);
    }

    @Test
    public void changesNeedTheAccessLevelOfTheirField() {
        String id = create();
        share(id, "viewer");
        // As a viewer, bob's change to the configuration is refused with VTE33 in the body; the
        // status is not checked.
        assertEquals("viewer", json("GET", "trace/" + id + "?key=effective-access", "bob", null).get("effective-access"));
        assertTrue(t.rest("PUT", "trace/" + id, "bob", "{\"configuration\":\"{}\"}").body.contains("VTE33"));
        share(id, "editor");
        assertEquals("editor", json("GET", "trace/" + id + "?key=effective-access", "bob", null).get("effective-access"));
        // The escaped body sets the configuration to the string {"a":1}.
        assertEquals("{\"a\":1}", json("PUT", "trace/" + id, "bob", "{\"configuration\":\"{\\\"a\\\":1}\"}").get("configuration"));
        // An editor gets 403 for a name change, and for an ACL change even when it is sent
        // together with a configuration change.
        assertEquals(403, t.rest("PUT", "trace/" + id, "bob", "{\"name\":\"Mine\"}").status);
        assertEquals(403, t.rest("PUT", "trace/" + id, "bob", "{\"configuration\":\"{}\",\"acl\":[{\"type\":\"user\",\"id\":\"bob\"}]}").status);
        // The configuration is still {"a":1}, so the refused request changed none of its fields.
        assertEquals("{\"a\":1}", json("GET", "trace/" + id + "?key=configuration", "alice", null).get("configuration"));
        assertEquals(403, t.rest("DELETE", "trace/" + id, "bob", null).status);
        assertEquals("Renamed", json("PUT", "trace/" + id, "alice", "{\"name\":\"Renamed\"}").get("name"));
        // An empty ACL is refused with 400.
        assertEquals(400, t.rest("PUT", "trace/" + id, "alice", "{\"acl\":[]}").status);
        // A delete answers 204 with no body; afterwards even the owner gets 404.
        assertEquals(204, t.rest("DELETE", "trace/" + id, "alice", null).status);
        assertEquals(404, t.rest("GET", "trace/" + id, "alice", null).status);
    }

    @Test
    public void favoritesAndMostRecentlyUsedArePerUser() {
        String id = create();
        share(id, "viewer");
        // alice's favorite from creation does not make the trace bob's favorite.
        assertFalse(list("?favorite=true", "bob").containsKey(id));
        json("PUT", "trace/" + id, "bob", "{\"favorite\":true}");
        // After bob marks it, the favorite count is 2, covering alice and bob.
        assertEquals(2, json("GET", "trace/" + id, "bob", null).get("favorite-count"));
        assertTrue(list("?favorite=true", "bob").containsKey(id));
        // bob's most-recently-used list has this trace first.
        List<?> mru = (List<?>) t.rest("GET", "trace/mru", "bob", null).json();
        assertEquals(id, ((Map<?, ?>) mru.get(0)).get("id"));
        // Clearing bob's list answers 204 and leaves alice's list, with its one trace, untouched.
        assertEquals(204, t.rest("DELETE", "trace/mru", "bob", null).status);
        assertTrue(((List<?>) t.rest("GET", "trace/mru", "bob", null).json()).isEmpty());
        assertEquals(1, ((List<?>) t.rest("GET", "trace/mru", "alice", null).json()).size());
    }

    @Test
    public void anonymousCallersReachOnlyTheMethodsThatAllowThem() {
        String id = create();
        // An anonymous caller gets 401 on create, on reading a trace, on both most-recently-used
        // methods and on reading the add-on configuration. Listing traces still answers 200, with
        // an empty map.
        assertEquals(401, t.rest("POST", "trace", null, "{\"configuration\":\"{}\",\"name\":\"Anonymous\"}").status);
        assertEquals(401, t.rest("GET", "trace/" + id, null, null).status);
        assertEquals(401, t.rest("GET", "trace/mru", null, null).status);
        assertEquals(401, t.rest("DELETE", "trace/mru", null, null).status);
        assertEquals(401, t.rest("GET", "addon", null, null).status);
        assertTrue(list("", null).isEmpty());
    }
}
