/*
 * Checks, on one TestHost shared by both tests, the system endpoint that lists principals for a
 * signed-in caller and the JQL check, which answers any caller. Neither test changes stored state,
 * so sharing the host is enough.
 */
package vivid.trace.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vivid.trace.TestHost;

/**
 * {@code GET system} (principals for ACL editors) and {@code GET system/jql}.
 */
public class SystemResourceTest {
    private static TestHost t;

    @BeforeClass
    public static void start() {
        t = new TestHost();
    }

    @AfterClass
    public static void stop() throws Exception {
        t.stop();
    }

    @Test
    public void principalsAreListedForSignedInUsersOnly() {
        // The repeated key parameter picks which kinds of principal are returned. Each kind is
        // checked by matching text in its toString form.
        TestHost.Reply reply = t.rest("GET", "system?key=group&key=project-role&key=user", "alice", null);
        assertEquals(200, reply.status);
        Map<?, ?> principals = (Map<?, ?>) reply.json();
        assertTrue(principals.get("group").toString().contains("id=developers"));
        assertTrue(principals.get("project-role").toString().contains("name=Administrators"));
        assertTrue(principals.get("user").toString().contains("name=Bob Baker"));
        // An anonymous caller asking for users gets 401.
        assertEquals(401, t.rest("GET", "system?key=user", null, null).status);
    }

    @Test
    public void jqlIsCheckedForAnyCaller() {
        // The JQL is URL-encoded ("project = ABC", "project =="). The verdict comes back in the
        // "valid" field, for the anonymous caller and for alice alike.
        assertEquals(true, ((Map<?, ?>) t.rest("GET", "system/jql?jql=project%20%3D%20ABC", null, null).json()).get("valid"));
        assertEquals(false, ((Map<?, ?>) t.rest("GET", "system/jql?jql=project%20%3D%3D", "alice", null).json()).get("valid"));
    }
}
