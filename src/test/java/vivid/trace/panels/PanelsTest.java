/*
 * A single TestHost shared by the class serves issue and project pages, whose HTML is searched for
 * the panels' element IDs and texts. The display-format test changes project and add-on settings
 * through REST. It ends by setting the add-on format to webpanel, the panel issue pages show at
 * the start. The last test starts its own host on stub data edited so that anyone may browse, and
 * stops it in finally.
 */
package vivid.trace.panels;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vivid.trace.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The issue and project pages of the host with the add-on's panels and recent-traces menu.
 */
public class PanelsTest {
    /**
     * HTML IDs of the two panel elements, each built from the plugin key and the module key.
     */
    private static final String WEB_PANEL = "id=\"webpanel-vivid.trace:issue-trace-web-panel\"";
    private static final String TAB_PANEL = "id=\"tabpanel-vivid.trace:issue-trace-tab-panel\"";
    private static TestHost t;

    @BeforeClass
    public static void start() {
        t = new TestHost();
    }

    @AfterClass
    public static void stop() throws Exception {
        t.stop();
    }

    private static String page(String path, String user) {
        return t.call("GET", path, user, null, null, null).body;
    }

    @Test
    public void displayFormatMovesTheIssueTraceBetweenWebPanelAndTabPanel() {
        // With no project setting, ABC-1 shows the web panel with an empty data-display-format
        // attribute.
        String issue = page("/browse/ABC-1", "alice");
        assertTrue(issue, issue.contains(WEB_PANEL) && !issue.contains(TAB_PANEL) && issue.contains("Trace of ABC-1")
            && issue.contains("data-display-format=\"\""));
        // A project-level value shows up in the panel's attribute.
        t.rest("PUT", "project/ABC", "alice", "{\"issue-context-trace-display-format\": \"webpanel\"}");
        assertTrue(page("/browse/ABC-1", "alice").contains("data-display-format=\"webpanel\""));
        // The project value is deleted so that the add-on-wide value decides; set to
        // issuetabpanel, it moves the trace into the tab panel.
        t.rest("DELETE", "project/ABC?key=issue-context-trace-display-format", "alice", null);
        t.rest("PUT", "addon", "admin", "{\"issue-context-trace-display-format\": \"issuetabpanel\"}");
        issue = page("/browse/ABC-1", "alice");
        assertTrue(issue, !issue.contains(WEB_PANEL) && issue.contains(TAB_PANEL) && issue.contains("Trace of ABC-1"));
        // Sets the add-on format back to webpanel for the tests that follow on this shared host.
        t.rest("PUT", "addon", "admin", "{\"issue-context-trace-display-format\": \"webpanel\"}");
    }

    @Test
    public void projectPageShowsTheProjectTraceAndTheLogoIsServed() {
        String project = page("/projects/ABC", "alice");
        // VTE17 appears because this host has no licence.
        assertTrue(project, project.contains("id=\"webpanel-vivid.trace:project-trace-web-panel\"")
            && project.contains("Issues of this project and how they relate.") && project.contains("VTE17"));
        assertEquals(200, t.call("GET", "/download/resources/vivid.trace:issue-relation-graph-web-resources/images/add-on-logo-144x144.png",
            null, null, null, null).status);
    }

    @Test
    public void recentTracesMenuListsTheUsersTraces() {
        t.rest("POST", "trace", "bob", "{\"name\": \"Bob trace\", \"configuration\": \"{}\"}");
        // bob's menu lists his trace, with the name as both title and link text, while alice's
        // menu does not show it.
        assertTrue(page("/browse/ABC-1", "bob").contains("title=\"Bob trace\">Bob trace</a>"));
        assertFalse(page("/browse/ABC-1", "alice").contains("Bob trace"));
    }

    @Test
    public void pagesOfAProjectAnyoneMayBrowseRenderForAnonymousUsersWithoutTheFailingMenu() throws Exception {
        File data = File.createTempFile("jira-data", ".json");
        data.deleteOnExit();
        // Inserts anyone at the start of the list that begins with role:Users and role:Developers,
        // writing the result to a temporary copy of the stub file.
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/jira-data.json")), StandardCharsets.UTF_8)
            .replace("[\"role:Users\", \"role:Developers\"", "[\"anyone\", \"role:Users\", \"role:Developers\"")
            .getBytes(StandardCharsets.UTF_8));
        // A separate in-memory database keeps this host apart from the shared one.
        TestHost anyone = new TestHost(data, "jdbc:hsqldb:mem:anyone");
        try {
            TestHost.Reply issue = anyone.call("GET", "/browse/ABC-1", null, null, null, null);
            TestHost.Reply project = anyone.call("GET", "/projects/ABC", null, null, null, null);
            // For the anonymous visitor, the recent-traces menu renders as an empty list and the
            // page still loads.
            assertTrue(issue.toString(), issue.status == 200 && issue.body.contains("<h1>ABC-1: ")
                && issue.body.contains("<ul id=\"vivid-trace-recent-traces-section\">\n</ul>"));
            assertTrue(project.toString(), project.status == 200 && project.body.contains("<h1>Alpha Beta Gamma (ABC)</h1>"));
            Object id = ((java.util.Map<?, ?>) anyone.rest("POST", "trace", "alice", "{\"name\": \"Shared\", \"configuration\": \"{}\"}").json()).get("id");
            anyone.rest("PUT", "trace/" + id, "alice", "{\"acl\":[{\"type\":\"user\",\"id\":\"alice\",\"aspect\":\"owner\"},{\"type\":\"system\",\"id\":\"everyone\",\"aspect\":\"viewer\"}]}");
            TestHost.Reply trace = anyone.call("GET", "/secure/trace/?trace=" + id, null, null, null, null);
            // The page embeds favorite as false, in escaped JSON, for an anonymous viewer of the
            // shared trace.
            assertTrue(trace.toString(), trace.status == 200 && trace.body.contains("\\\"favorite\\\":false"));
        } finally {
            anyone.stop();
        }
    }
}
