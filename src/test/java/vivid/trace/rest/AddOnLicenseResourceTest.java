/*
 * Checks the add-on licence endpoint through one TestHost that starts before all tests and stops
 * after them, so every test sees the state the others leave behind. Reads and deletes are checked
 * per caller, and raw keys are installed with PUT. No test installs a key that is accepted, so
 * each expects the unlicensed code VTE17 to stay in the replies.
 */
package vivid.trace.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vivid.trace.TestHost;

/**
 * {@code GET|PUT|DELETE addon/license}: the Marketplace stand-in has no licence, and keys that
 * fail parsing are refused.
 */
public class AddOnLicenseResourceTest {
    /**
     * Shared by all tests; created in start and stopped in stop.
     */
    private static TestHost t;

    @BeforeClass
    public static void start() {
        t = new TestHost();
    }

    @AfterClass
    public static void stop() throws Exception {
        t.stop();
    }

    /**
     * Always sends as admin and returns the reply unchecked. The key is URL-encoded because Base64
     * text can hold '+', '/' and '=', which would otherwise be misread in the query string.
     */
    private static TestHost.Reply apply(String rawLicenseKey) throws UnsupportedEncodingException {
        return t.rest("PUT", "addon/license?rawLicenseKey=" + URLEncoder.encode(rawLicenseKey, "UTF-8"), "admin", null);
    }

    @Test
    public void onlySystemAdministratorsSeeTheLicensingStatus() {
        TestHost.Reply reply = t.rest("GET", "addon/license", "admin", null);
        assertEquals(200, reply.status);
        assertTrue(reply.body, reply.body.contains("VTE17") && reply.body.contains("status-messages"));
        // alice is signed in but not a system administrator, so she gets 403; the anonymous caller
        // below gets 401.
        assertEquals(403, t.rest("GET", "addon/license", "alice", null).status);
        assertEquals(401, t.rest("GET", "addon/license", null, null).status);
    }

    @Test
    public void keysFailingParsingOrTheSignatureCheckAreRefused() throws Exception {
        // The key decodes to nothing but "{}", with no bytes after it, and is refused with 400 and
        // code VTE21.
        TestHost.Reply noSeparator = apply(Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(400, noSeparator.status);
        assertTrue(noSeparator.body, noSeparator.body.contains("VTE21"));
        // This key is a JSON object followed by 385 more bytes; it is refused with a reply naming
        // an invalid signature rather than VTE21.
        ByteArrayOutputStream unsigned = new ByteArrayOutputStream();
        unsigned.write("{\"product\":\"vivid-trace\"}".getBytes(StandardCharsets.UTF_8));
        unsigned.write(new byte[385], 0, 385);
        TestHost.Reply badSignature = apply(Base64.getEncoder().encodeToString(unsigned.toByteArray()));
        assertEquals(400, badSignature.status);
        assertTrue(badSignature.body, badSignature.body.contains("Invalid signature"));
        // Both refused keys left the licence status unchanged.
        assertTrue(t.rest("GET", "addon/license", "admin", null).body.contains("VTE17"));
    }

    @Test
    public void deleteNeedsASystemAdministrator() {
        // With no licence installed, an admin's DELETE still answers 200 and reports VTE17.
        TestHost.Reply reply = t.rest("DELETE", "addon/license", "admin", null);
        assertEquals(200, reply.status);
        assertTrue(reply.body, reply.body.contains("VTE17"));
        // bob is signed in without system administration, so he gets 403, not 401.
        assertEquals(403, t.rest("DELETE", "addon/license", "bob", null).status);
    }
}
