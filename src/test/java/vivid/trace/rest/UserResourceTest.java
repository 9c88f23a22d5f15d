/*
 * Checks the caller's preference endpoint on one TestHost shared by both tests. Preferences are
 * read and written through REST, and one check reads the stored row directly through Active
 * Objects to see how a blank value is kept. bob's reads show that alice's changes do not reach
 * other users.
 */
package vivid.trace.rest;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vivid.trace.TestHost;
import vivid.trace.ao.ObjectKeyValueAO;

/**
 * {@code GET|PUT user}: the caller's preferences.
 */
public class UserResourceTest {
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
    public void anonymousCallersAreRefused() {
        assertEquals(401, t.rest("GET", "user", null, null).status);
        assertEquals(401, t.rest("PUT", "user", null, "{\"distance\":\"5\"}").status);
    }

    @Test
    public void preferencesKeepDefaultsAndStoreABlankDistanceAsUnlimited() {
        // A user with nothing stored gets the distance "3".
        assertEquals("3", ((Map<?, ?>) t.rest("GET", "user", "alice", null).json()).get("distance"));
        // PUT answers 204 with no body. includeSeedIssues, which the body does not send, keeps
        // "true", so a PUT does not clear the other preferences.
        assertEquals(204, t.rest("PUT", "user", "alice", "{\"distance\":\"\",\"layout\":\"wide\"}").status);
        Map<?, ?> preferences = (Map<?, ?>) t.rest("GET", "user", "alice", null).json();
        assertEquals("", preferences.get("distance"));
        assertEquals("wide", preferences.get("layout"));
        assertEquals("true", preferences.get("includeSeedIssues"));
        // A blank distance is read back as "" but stored as "unlimited" in the row found by object
        // type, object id and key. Indexing [0] throws if no row matches.
        assertEquals("unlimited", t.host.activeObjects.find(ObjectKeyValueAO.class,
            "OT = ? AND OI = ? AND K = ?", "user", "alice", "distance")[0].getValue());
        // bob still gets the distance "3".
        assertEquals("3", ((Map<?, ?>) t.rest("GET", "user", "bob", null).json()).get("distance"));
    }
}
