/*
 * One TestHost is shared by every test in the class, started in BeforeClass and stopped in
 * AfterClass, so traces created by one test stay for the next. Each test requests a servlet page,
 * filter or redirect path through call, and checks the body, the redirect location, the status or
 * a cookie. aliceTrace creates a trace as alice over REST and returns its ID for the page paths.
 */
package vivid.trace.jira.servlets;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vivid.trace.TestHost;
import vivid.trace.TestHost.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The servlet pages and filters of the descriptor, as the host serves them. Without a licence
 * every page also shows the VTE17 message.
 */
public class PagesTest {
    private static final String FORM = "application/x-www-form-urlencoded";
    /**
     * Path prefix under which the add-on's servlets answer.
     */
    private static final String SERVLET = "/plugins/servlet/vivid.trace";
    private static TestHost t;

    @BeforeClass
    public static void start() {
        t = new TestHost();
    }

    @AfterClass
    public static void stop() throws Exception {
        t.stop();
    }

    private static Reply get(String path, String user) {
        // Sends no body, content type or cookie; the reply carries the status, body, redirect
        // location and any cookie set.
        return t.call("GET", path, user, null, null, null);
    }

    private static int aliceTrace(String name) {
        Reply created = t.rest("POST", "trace", "alice", "{\"name\": \"" + name + "\", \"configuration\": \"{}\"}");
        return (Integer) ((Map<?, ?>) created.json()).get("id");
    }

    @Test
    public void tracePageShowsSavedTracesToTheirViewersAndKeepsAPostedOneForOneView() {
        int id = aliceTrace("Alice trace");
        Reply page = get("/secure/trace/?trace=" + id, "alice");
        // The page body is the assertion message; VTE17 appears because this host has no licence.
        assertTrue(page.body, page.body.contains("Alice trace") && page.body.contains("VTE17"));
        // bob may not see alice's trace and 9999 names none, and both get the same VTE20 message.
        assertTrue(get("/secure/trace/?trace=" + id, "bob").body.contains("VTE20"));
        assertTrue(get("/secure/trace/?trace=9999", "alice").body.contains("VTE20"));
        // An anonymous request is redirected to the login page, with the trace page as
        // destination.
        assertTrue(get("/secure/trace/", null).location.contains("/login.jsp?os_destination="));

        // The form field holds a URL-encoded JSON object setting distance to xyzzy. The host
        // answers with a redirect to the plain trace page and a cookie.
        Reply posted = t.call("POST", "/secure/trace/", "alice", "traceConfiguration=%7B%22distance%22%3A%22xyzzy%22%7D", FORM, null);
        assertEquals(t.host.baseUrl() + "/secure/trace/", posted.location);
        // The first GET with that cookie shows the posted configuration and the second no longer
        // does, so it is kept for one view only.
        assertTrue(t.call("GET", "/secure/trace/", "alice", null, null, posted.cookie).body.contains("xyzzy"));
        assertFalse(t.call("GET", "/secure/trace/", "alice", null, null, posted.cookie).body.contains("xyzzy"));
    }

    @Test
    public void standalonePageShowsTheTraceOfItsPath() {
        int id = aliceTrace("Standalone <draft> & trace");
        // The name's angle brackets and ampersand are escaped as entities in the heading.
        assertTrue(get(SERVLET + "/trace-standalone/" + id, "alice").body.contains("Trace " + id + ": Standalone &lt;draft&gt; &amp; trace</h1>"));
        assertTrue(get(SERVLET + "/trace-standalone/9999", "alice").body.contains("VTE20"));
        t.rest("PUT", "trace/" + id, "alice", "{\"acl\":[{\"type\":\"user\",\"id\":\"alice\",\"aspect\":\"owner\"},{\"type\":\"system\",\"id\":\"everyone\",\"aspect\":\"viewer\"}]}");
        // Once the ACL gives the system everyone entry viewer rights, an anonymous request sees
        // the page.
        assertTrue(get(SERVLET + "/trace-standalone/" + id, null).body.contains("Trace " + id + ": Standalone"));
    }

    @Test
    public void administrationPageIsForSystemAdministrators() {
        assertTrue(get(SERVLET + "/administration", "bob").location.contains("/login.jsp?os_destination="));
        // bob is sent to login, while the administrator sees the page, which names the current
        // user.
        assertTrue(get(SERVLET + "/administration", "admin").body.contains("User: admin"));
    }

    @Test
    public void projectConfigurationPageIsForProjectAdministrators() {
        assertTrue(get(SERVLET + "/project-configuration/ABC", "alice").body.contains("Trace configuration of Alpha Beta Gamma"));
        assertTrue(get(SERVLET + "/project-configuration/ABC", "bob").location.contains("/login.jsp?os_destination="));
        // An unknown project key gives the VTE20 message rather than a redirect.
        assertTrue(get(SERVLET + "/project-configuration/NOPE", "admin").body.contains("VTE20"));
    }

    @Test
    public void redirectServletGoesToTheUrlOfAnI18nKey() {
        Reply redirect = get(SERVLET + "/redirect?key=i18n&value=vivid.trace.url.documentation", null);
        // The i18n value resolves to a path under the base URL; an empty value is answered with
        // 400.
        assertEquals(t.host.baseUrl() + "/rest/vivid.trace/2/api", redirect.location);
        assertEquals(400, get(SERVLET + "/redirect?key=i18n&value=", null).status);
    }

    @Test
    public void bulkOperationHandsTheQueryToBulkEdit() {
        // The jqlQuery parameter is a URL-encoded "project = ABC"; the redirect's cookie carries
        // it into the bulk edit page.
        Reply redirect = get(SERVLET + "/bulk-operation?jqlQuery=project%20%3D%20ABC", "alice");
        assertEquals(t.host.baseUrl() + "/secure/views/bulkedit/BulkEdit1!default.jspa?reset=true", redirect.location);
        Reply bulkEdit = t.call("GET", "/secure/views/bulkedit/BulkEdit1!default.jspa?reset=true", "alice", null, null, redirect.cookie);
        assertTrue(bulkEdit.body, bulkEdit.body.contains("project = ABC"));
    }

    @Test
    public void stableUrlRedirectsToTheDefaultDocumentAndForwardsTheRest() {
        // The bare docs path is redirected to index.html, and the file itself is served.
        assertEquals(t.host.baseUrl() + "/vivid.trace/docs/index.html", get("/vivid.trace/docs", null).location);
        assertTrue(get("/vivid.trace/docs/index.html", null).body.contains("<h1>Trace documentation</h1>"));
    }
}
