/*
 * Checks the two endpoints that answer anonymous callers, on one shared TestHost: the API
 * description and the identity.
 */
package vivid.trace.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vivid.trace.TestHost;

/**
 * {@code GET api} and {@code GET identity}.
 */
public class RootResourceTest {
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
    public void apiDefinitionDescribesTheResources() {
        // No user is sent. The description's paths are keyed by path template, such as
        // "/trace/{id}".
        TestHost.Reply reply = t.rest("GET", "api", null, null);
        assertEquals(200, reply.status);
        Map<?, ?> paths = (Map<?, ?>) ((Map<?, ?>) reply.json()).get("paths");
        assertTrue(paths.keySet().toString(), paths.containsKey("/trace/{id}") && paths.containsKey("/addon/license"));
    }

    @Test
    public void identityIsAnonymousAndCarriesTheLicensingMessage() {
        TestHost.Reply reply = t.rest("GET", "identity", null, null);
        assertEquals(200, reply.status);
        Map<?, ?> identity = (Map<?, ?>) reply.json();
        // The identity lists the REST API versions as ["2"]. No licence is handed to this host, so
        // the first message carries code VTE17.
        assertEquals(java.util.Collections.singletonList("2"), identity.get("rest-api-versions"));
        assertEquals("VTE17", ((Map<?, ?>) ((List<?>) identity.get("messages")).get(0)).get("code"));
    }
}
