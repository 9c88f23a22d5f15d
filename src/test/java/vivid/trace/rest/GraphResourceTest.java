/*
 * Checks the graph endpoint for alice against one TestHost shared by all tests. The paid licence
 * is handed in again before each test because one test withdraws it. Each reply carries the issues
 * keyed by issue key with only the layout's fields, the relations followed, lookup maps for the
 * ids used, and coded messages. Argument errors come back with status 200, a message and no
 * issues, except malformed field JSON, which gets 400.
 */
package vivid.trace.rest;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import vivid.trace.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * {@code GET graph}: the trace's issues with their layout's fields and lookup maps, the relations
 * followed, and the licence, soft maximum and argument messages.
 */
public class GraphResourceTest {
    /**
     * A list of rows of field ids. Because it names no status or priority field, the reply carries
     * no status or priority lookup map, as checked below.
     */
    private static final String LAYOUT = "[[{\"id\":\"issuetype\"},{\"id\":\"key\"},{\"id\":\"assignee\"},{\"id\":\"project\"}]]";
    private static TestHost t;

    @BeforeClass
    public static void start() {
        t = new TestHost();
    }

    @AfterClass
    public static void stop() throws Exception {
        t.stop();
    }

    @Before
    public void license() {
        // The soft-maximum test ends with handLicense(null), and the host is shared, so this line
        // restores the licence for the tests that follow.
        t.handLicense(TestHost.PAID);
    }

    /** The graph for alice from these query parameters (name, value, ...), answering 200. */
    private static Map<?, ?> graph(String... parameters) throws Exception {
        // Arguments are read as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException. Values are URL-encoded so that JSON arrays survive;
        // ("distance", "1") yields "graph?distance=1&".
        StringBuilder query = new StringBuilder("graph?");
        for (int i = 0; i < parameters.length; i += 2) {
            query.append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], "UTF-8")).append('&');
        }
        TestHost.Reply reply = t.rest("GET", query.toString(), "alice", null);
        assertEquals(reply.toString(), 200, reply.status);
        return (Map<?, ?>) reply.json();
    }

    @Test
    public void tracesTheSeedsLinksAndSubTasksWithTheLayoutsFields() throws Exception {
        // From seed ABC-2 at distance 1 the trace reaches ABC-1 and ABC-3 and ABC-4. TreeMap sorts
        // the keys so the string comparison does not depend on map order.
        Map<?, ?> graph = graph("relationsSeedIssuesArg", "ABC-2", "distance", "1", "issueFieldsJson", LAYOUT);
        Map<?, ?> issues = (Map<?, ?>) graph.get("issues");
        assertEquals("{ABC-1={issuetype=10001, key=ABC-1, assignee=alice, project=10000}, ABC-2={issuetype=3, key=ABC-2, assignee=bob, project=10000}, "
            + "ABC-3={issuetype=5, key=ABC-3, assignee=alice, project=10000}, ABC-4={issuetype=5, key=ABC-4, assignee=bob, project=10000}}",
            new TreeMap<>(issues).toString());
        // The order of the relations list is checked exactly as returned.
        assertEquals("[[ABC-2, ABC-3], [ABC-2, ABC-4], [ABC-2, ABC-1, 10000]]", graph.get("relations").toString());
        // XYZ-1 blocks ABC-2, but alice may not browse XYZ.
        assertEquals("[VTW7]", ((Map<?, ?>) graph.get("messages")).keySet().toString());
        // Lookup maps are keyed by the ids that appear in the issues' fields, such as issue type
        // 10001 and project 10000.
        assertEquals("Story", ((Map<?, ?>) ((Map<?, ?>) graph.get("issueTypeMap")).get("10001")).get("name"));
        assertEquals("{alice={name=Alice Able}, bob={name=Bob Baker}}", new TreeMap<>((Map<?, ?>) graph.get("userMap")).toString());
        assertEquals("ABC", ((Map<?, ?>) ((Map<?, ?>) graph.get("projectMap")).get("10000")).get("key"));
        assertTrue(!graph.containsKey("issueStatusMap") && !graph.containsKey("issuePriorityMap"));

        // Without the seed, following only inward links and sub-tasks and keeping types 3 and 5,
        // only ABC-3 and ABC-4 remain, and the relations list is empty.
        Map<?, ?> without = graph("relationsSeedIssuesArg", "ABC-2", "includeSeedIssues", "false",
            "directions", "[\"inward\", \"subtasks\"]", "artifactTypes", "[\"3\", \"5\"]");
        assertEquals("[ABC-3, ABC-4]", new TreeMap<>((Map<?, ?>) without.get("issues")).keySet().toString());
        assertEquals("[]", without.get("relations").toString());
    }

    @Test
    public void theSoftMaximumCutsTheTraceAndTheLicenceStaysInForce() throws Exception {
        // The soft maximum is reset straight after the graph call, before any assertion can fail,
        // so the shared host goes back to its setting whatever the outcome.
        t.rest("PUT", "addon", "admin", "{\"issue-count-soft-maximum\": \"1\"}");
        Map<?, ?> cut = graph("relationsSeedIssuesArg", "ABC-2");
        t.rest("DELETE", "addon?key=issue-count-soft-maximum", "admin", null);
        assertEquals("[ABC-2]", ((Map<?, ?>) cut.get("issues")).keySet().toString());
        assertEquals("The trace was cut at the soft maximum of 1 issues.", ((Map<?, ?>) cut.get("messages")).get("VTW6"));

        // Once the licence is withdrawn, the graph still answers 200 but carries only VTE17 and no
        // issues.
        t.handLicense(null);
        Map<?, ?> unlicensed = graph("relationsSeedIssuesArg", "ABC-2");
        assertEquals("[VTE17]", ((Map<?, ?>) unlicensed.get("messages")).keySet().toString());
        assertTrue(((Map<?, ?>) unlicensed.get("issues")).isEmpty());
    }

    @Test
    public void argumentErrorsComeBackAsCodedMessagesWithoutIssues() throws Exception {
        // A distance that is not a whole number gives VTE11 with the allowed range and an empty
        // issue map.
        Map<?, ?> far = graph("relationsSeedIssuesArg", "ABC-2", "distance", "far");
        assertEquals("{VTE11=graph: parameter distance must be a whole number from 0 to 2,147,483,647.}", far.get("messages").toString());
        assertTrue(((Map<?, ?>) far.get("issues")).isEmpty());
        assertTrue(((Map<?, ?>) graph("relationsSeedIssuesArg", "ABC-2", "directions", "[\"sideways\"]").get("messages")).containsKey("VTE2"));
        // Malformed issueFieldsJson is the exception that answers 400, so it is sent directly and
        // not through graph, which requires 200.
        TestHost.Reply malformed = t.rest("GET", "graph?relationsSeedIssuesArg=ABC-2&issueFieldsJson=oops", "alice", null);
        assertTrue(malformed.toString(), malformed.status == 400 && malformed.body.contains("VTE27"));
    }
}
