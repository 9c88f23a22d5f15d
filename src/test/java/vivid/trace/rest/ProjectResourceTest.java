/*
 * Checks the project settings endpoint with a new TestHost for each test, because writes persist.
 * A project is named by key or by id. Reads need permission to browse the project and writes or
 * deletes need project administration: an unknown project gives 404 and a refused caller gets 403,
 * even when anonymous. Settings that the add-on also holds come back as objects whose "project"
 * entry appears only while the project overrides them.
 */
package vivid.trace.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vivid.trace.TestHost;

/**
 * {@code GET|PUT|DELETE project/{idOrKey}}: alice administers ABC and cannot browse XYZ; bob
 * browses both and administers neither.
 */
public class ProjectResourceTest {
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

    @Test
    public void readingNeedsBrowseProjects() {
        // The project is named by key here and by id 10001 below. With a key parameter, only the
        // named value is asked for.
        assertEquals(true, json("GET", "project/ABC", "admin", null).get("isUserJiraAdmin"));
        assertEquals(false, json("GET", "project/10001?key=isUserJiraAdmin", "bob", null).get("isUserJiraAdmin"));
        // An unknown project gives 404. Callers who may not browse XYZ, including the anonymous
        // caller, get 403 rather than 401.
        assertEquals(404, t.rest("GET", "project/NOPE", "admin", null).status);
        assertEquals(403, t.rest("GET", "project/XYZ", "alice", null).status);
        assertEquals(403, t.rest("GET", "project/XYZ", null, null).status);
    }

    @Test
    public void writingNeedsAdministerProjects() {
        // bob may browse ABC but not administer it, so he gets 403. An unknown project gives 404
        // even for admin.
        assertEquals(403, t.rest("PUT", "project/ABC", "bob", "{\"issueLinkTypes\":[\"10000\"]}").status);
        assertEquals(404, t.rest("PUT", "project/NOPE", "admin", "{}").status);
        // alice writes four settings, and bob reads them back by repeating the key parameter. The
        // lists come back plain, while the display format and visibility are wrapped, with the
        // value under "project"; the empty visibility list stays empty.
        json("PUT", "project/ABC", "alice", "{\"issueLinkTypes\":[\"10000\"],\"artifactTypes\":[\"1\"],"
            + "\"issue-context-trace-display-format\":\"issuetabpanel\",\"trace-visibility\":[]}");
        Map<?, ?> stored = json("GET", "project/ABC?key=issueLinkTypes&key=artifactTypes"
            + "&key=issue-context-trace-display-format&key=trace-visibility", "bob", null);
        assertEquals(Collections.singletonList("10000"), stored.get("issueLinkTypes"));
        assertEquals(Collections.singletonList("1"), stored.get("artifactTypes"));
        assertEquals("issuetabpanel", ((Map<?, ?>) stored.get("issue-context-trace-display-format")).get("project"));
        assertEquals(Collections.emptyList(), ((Map<?, ?>) stored.get("trace-visibility")).get("project"));
    }

    @Test
    public void deleteFallsBackToTheAddOnValues() {
        json("PUT", "project/ABC", "alice", "{\"issue-context-trace-display-format\":\"issuetabpanel\","
            + "\"issueLinkTypes\":[\"10000\"],\"trace-visibility\":[{\"type\":\"user\",\"id\":\"bob\"}]}");
        // bob, who does not administer ABC, may not delete.
        assertEquals(403, t.rest("DELETE", "project/ABC?key=trace-visibility", "bob", null).status);
        Map<?, ?> reply = json("DELETE",
            "project/ABC?key=issue-context-trace-display-format&key=trace-visibility&key=issueLinkTypes", "alice", null);
        // After the delete, the project's own link types are gone. Which values take their place
        // is not checked, only that the "project" entries have been removed.
        assertNotEquals(Collections.singletonList("10000"), reply.get("issueLinkTypes"));
        assertFalse(((Map<?, ?>) reply.get("issue-context-trace-display-format")).containsKey("project"));
        assertFalse(((Map<?, ?>) reply.get("trace-visibility")).containsKey("project"));
    }
}
