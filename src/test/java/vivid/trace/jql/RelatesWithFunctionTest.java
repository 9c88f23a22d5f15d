/*
 * One TestHost on the default stub data serves the whole class, and a paid licence is handed in
 * before each test, so the test that clears it leaves the others licensed. The search helper turns
 * the arguments into issue in relatesWith(...), sends it URL-encoded to Jira's REST search as a
 * user, and checks the status. keys pulls the issue keys in reply order, and errors expects status
 * 400 and returns errorMessages. The expected lists rest on the issues, links and permissions in
 * that stub data.
 */
package vivid.trace.jql;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.query.Query;
import com.atlassian.query.operand.FunctionOperand;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import vivid.trace.TestHost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * relatesWith as Jira's issue search calls it, on the default data (stubs/jira-data.json): the
 * licence check, the related issues, and the rules the walk and the arguments follow.
 */
public class RelatesWithFunctionTest {
    private static TestHost host;

    @BeforeClass
    public static void start() {
        host = new TestHost();
    }

    @AfterClass
    public static void stop() throws Exception {
        host.stop();
    }

    @Before
    public void license() {
        // Runs before each test, restoring the licence that the unlicensed test removes.
        host.handLicense(TestHost.PAID);
    }

    @Test
    public void unlicensedAddOnAnswersTheLicenceErrorToTheSearch() throws Exception {
        // Handing null leaves the host without a licence, so the search fails with the add-on's
        // licence message.
        host.handLicense(null);
        assertEquals(asList("The add-on license is missing or invalid: No license was found."), errors("admin", "ABC-1"));
    }

    @Test
    public void findsTheIssuesRelatedToTheSeedsWithoutTheSeeds() throws Exception {
        // ABC-1 itself is missing from its own result. The second call seeds with a JQL query
        // instead of keys and walks one step.
        assertEquals(asList("ABC-2", "ABC-3", "ABC-4", "ABC-5", "ABC-6", "XYZ-1", "XYZ-2", "XYZ-3"), keys("admin", "ABC-1"));
        assertEquals(asList("XYZ-1"), keys("admin", "jql = project = XYZ AND issuetype = Bug", "distance = 1"));
    }

    @Test
    public void followsOnlyTheEffectiveDirections() throws Exception {
        // Each direction alone, from ABC-2: outward links, inward links and sub-tasks; from ABC-3,
        // its parent.
        assertEquals(asList("ABC-1"), keys("admin", "ABC-2", "direction = outward"));
        assertEquals(asList("XYZ-1", "XYZ-2"), keys("admin", "ABC-2", "direction = inward"));
        assertEquals(asList("ABC-3", "ABC-4"), keys("admin", "ABC-2", "direction = subtasks"));
        assertEquals(asList("ABC-2"), keys("admin", "ABC-3", "direction in (parents)"));
        // ABC-3 is reachable only as a sub-task; ABC-4 also through a link.
        assertEquals(asList("ABC-1", "ABC-4", "ABC-5", "ABC-6", "XYZ-1", "XYZ-2"),
            keys("admin", "ABC-2", "direction not in (parents, subtasks)"));
    }

    @Test
    public void stopsAtTheDistanceAndRefusesInclusive() throws Exception {
        // Distance 2 drops XYZ-2 and XYZ-3, which the unbounded walk reaches. Distance 0 takes no
        // step, and since the seeds are left out, it finds nothing.
        assertEquals(asList("ABC-2", "ABC-3", "ABC-4", "ABC-5", "ABC-6", "XYZ-1"), keys("admin", "ABC-1", "distance = 2"));
        assertEquals(Collections.emptyList(), keys("admin", "ABC-1", "distance = 0"));
        // Only inclusive = false is accepted, as the message says.
        assertEquals(asList("relatesWith: parameter inclusive is not accepted. Use (inclusive = false) instead."),
            errors("admin", "ABC-1", "inclusive = yes"));
    }

    @Test
    public void followsOnlyTheEffectiveIssueLinkTypes() throws Exception {
        assertEquals(asList("ABC-2", "XYZ-1"), keys("admin", "ABC-1", "direction = inward", "issueLinkType = blocks"));
        // With != one link type is left out, and at distance 1 only ABC-5 and ABC-6 remain.
        assertEquals(asList("ABC-5", "ABC-6"), keys("admin", "ABC-1", "issueLinkType != Blocks", "distance = 1"));
    }

    @Test
    public void keepsAndWalksThroughOnlyTheEffectiveArtifactTypes() throws Exception {
        // XYZ-2 is a bug too, but reachable only through a task.
        assertEquals(asList("ABC-5"), keys("admin", "ABC-1", "artifactType = bug"));
        // Quoting keeps Sub-task, with its hyphen, as one value in the list.
        assertEquals(asList("ABC-2", "ABC-3", "ABC-4", "XYZ-1", "XYZ-3"), keys("admin", "ABC-1", "artifactType in (Task, \"Sub-task\")"));
    }

    @Test
    public void leavesOutIssuesTheSearcherMayNotBrowseWithAWarning() throws Exception {
        Map<?, ?> reply = search("alice", 200, "ABC-1");
        // alice's result lacks the XYZ issues, and the reply still succeeds, with a warning in
        // place of an error.
        assertEquals(asList("ABC-2", "ABC-3", "ABC-4", "ABC-5", "ABC-6"), keys(reply));
        assertEquals(asList("Some issues are left out because you do not have permission to browse them."), reply.get("warningMessages"));
    }

    @Test
    public void reportsBadArgumentsAsErrors() throws Exception {
        List<?> syntax = errors("admin", "ABC-1", "direction = sideways");
        // Only the start of the direction message is compared.
        assertTrue(syntax.toString(), syntax.size() == 1
            && syntax.get(0).toString().startsWith("relatesWith: parameter direction = sideways is not accepted."));
        // The accepted range runs from 0 to the largest int value.
        assertEquals(asList("relatesWith: parameter distance must be a whole number from 0 to 2,147,483,647."),
            errors("admin", "ABC-1", "distance = far"));
        // Giving no arguments at all is an error, since there is no seed to walk from.
        assertEquals(asList("relatesWith: give at least one seed issue, as an issue key, an issue ID or a jql parameter."),
            errors("admin"));
    }

    @Test
    public void sanitisingRefersToIssuesTheSearcherMayNotBrowseById() throws Exception {
        // For alice, sanitising writes XYZ-1 as its ID 10006, also inside the nested jql argument,
        // and leaves ABC-1 alone. For bob, the very same Query object comes back, so nothing was
        // rewritten.
        SearchService search = host.host.container.get(SearchService.class);
        Query query = search.parseQuery(null, "issue in relatesWith(XYZ-1, ABC-1) OR issue in relatesWith(\"jql = issue in relatesWith(XYZ-1)\")").getQuery();
        assertEquals("issue in relatesWith(\"10006\", \"ABC-1\") OR issue in relatesWith(\"jql = issue in relatesWith(\\\"10006\\\")\")",
            search.getJqlString(search.sanitiseSearchQuery(host.host.services.user("alice"), query)));
        assertSame(query, search.sanitiseSearchQuery(host.host.services.user("bob"), query));
    }

    /** Jira's issue search for {@code issue in relatesWith(args)}, answering the status given. */
    private static Map<?, ?> search(String user, int status, String... args) throws Exception {
        // FunctionOperand renders the arguments as the JQL text of a relatesWith call.
        String jql = "issue in " + new FunctionOperand("relatesWith", asList(args)).getDisplayString();
        // The JQL is UTF-8 URL-encoded into the query string, and the reply text is the assertion
        // message when the status differs.
        TestHost.Reply reply = host.call("GET", "/rest/api/2/search?jql=" + URLEncoder.encode(jql, "UTF-8"), user, null, null, null);
        assertEquals(reply.toString(), status, reply.status);
        return (Map<?, ?>) reply.json();
    }

    private static List<String> keys(String user, String... args) throws Exception {
        return keys(search(user, 200, args));
    }

    private static List<String> keys(Map<?, ?> reply) {
        List<String> keys = new ArrayList<>();
        // Keys are taken in the order the search returned the issues, which the assertions compare
        // exactly.
        for (Object issue : (List<?>) reply.get("issues")) {
            keys.add((String) ((Map<?, ?>) issue).get("key"));
        }
        return keys;
    }

    private static List<?> errors(String user, String... args) throws Exception {
        return (List<?>) search(user, 400, args).get("errorMessages");
    }
}
