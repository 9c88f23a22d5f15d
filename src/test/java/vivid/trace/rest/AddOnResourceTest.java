/*
 * Checks the add-on configuration endpoint against a new TestHost for each test, because PUT and
 * DELETE store values that would otherwise carry into later tests. Numeric settings come back as
 * objects whose "current" entry holds the value in force. The helper call sends as admin, requires
 * 200 and returns the JSON object that current reads from.
 */
package vivid.trace.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vivid.trace.TestHost;
import vivid.trace.components.AddOnConfiguration;

/**
 * {@code GET|PUT|DELETE addon}: the add-on configuration.
 */
public class AddOnResourceTest {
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
     * Fails with the whole reply text when the status is not 200; the cast fails if the body is
     * not a JSON object.
     */
    private Map<?, ?> call(String method, String path, String body) {
        TestHost.Reply reply = t.rest(method, path, "admin", body);
        assertEquals(reply.toString(), 200, reply.status);
        return (Map<?, ?>) reply.json();
    }

    /**
     * Throws NullPointerException if the key is absent from the reply.
     */
    private static Object current(Map<?, ?> configuration, String key) {
        return ((Map<?, ?>) configuration.get(key)).get("current");
    }

    @Test
    public void onlySystemAdministratorsChangeTheConfiguration() {
        // Anyone signed in may read, but only a system administrator may write: alice gets 403 and
        // an anonymous caller gets 401.
        assertEquals(200, t.rest("GET", "addon", "alice", null).status);
        assertEquals(403, t.rest("PUT", "addon", "alice", "{}").status);
        assertEquals(401, t.rest("PUT", "addon", null, "{}").status);
        assertEquals(401, t.rest("DELETE", "addon?key=trace-visibility", null, null).status);
    }

    @Test
    public void putStoresValidValuesAndReportsBadOnes() {
        // Numbers may be sent as strings. The soft maximum "0" is refused, so it stays at 1000
        // with a VTE27 message, while the time limit and the display format in the same body are
        // still stored.
        Map<?, ?> reply = call("PUT", "addon", "{\"issue-count-soft-maximum\":\"0\","
            + "\"graph-traversal-time-limit\":\"7000\",\"issue-context-trace-display-format\":\"issuetabpanel\"}");
        assertEquals(1000, current(reply, "issue-count-soft-maximum"));
        assertTrue(reply.get("messages").toString(), reply.get("messages").toString().contains("VTE27"));
        Map<?, ?> stored = call("GET", "addon", null);
        assertEquals(7000, current(stored, "graph-traversal-time-limit"));
        assertEquals("issuetabpanel", stored.get("issue-context-trace-display-format"));
        // A plain JSON number is accepted as well.
        assertEquals(20, current(call("PUT", "addon", "{\"issue-count-soft-maximum\":20}"), "issue-count-soft-maximum"));
    }

    @Test
    public void deleteResetsTheNamedKeysOnly() {
        // Both limits are set to 5; deleting the soft maximum alone returns it to 1000, and the
        // time limit stays at 5.
        call("PUT", "addon", "{\"issue-count-soft-maximum\":\"5\",\"graph-traversal-time-limit\":\"5\"}");
        Map<?, ?> reply = call("DELETE", "addon?key=issue-count-soft-maximum", null);
        assertEquals(1000, current(reply, "issue-count-soft-maximum"));
        assertEquals(5, current(call("GET", "addon", null), "graph-traversal-time-limit"));
    }

    @Test
    public void emptyTraceVisibilityStaysEmptyUntilReset() {
        // An empty visibility list is stored and read back as empty, not replaced. Only DELETE
        // restores a list that names signed-in-users.
        assertEquals(Collections.emptyList(), call("PUT", "addon", "{\"trace-visibility\":[]}").get("trace-visibility"));
        assertEquals(Collections.emptyList(), call("GET", "addon?key=trace-visibility", null).get("trace-visibility"));
        Object reset = call("DELETE", "addon?key=trace-visibility", null).get("trace-visibility");
        assertTrue(reset.toString(), reset.toString().contains("signed-in-users"));
    }

    @Test
    public void storedLimitsBelowOneAreClampedToOne() {
        // Writes -5 straight through the component, past the REST checks; GET then reports 1.
        t.host.container.get(AddOnConfiguration.class).setGraphTraversalTimeLimit(-5);
        assertEquals(1, current(call("GET", "addon?key=graph-traversal-time-limit", null), "graph-traversal-time-limit"));
    }
}
