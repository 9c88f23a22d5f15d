package vivid.trace;

import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.Organization;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;

/**
 * Starts the host stand-in with the add-on on a free port and an in-memory database, and makes
 * HTTP calls to it as a user of the default data file (password = user name) or anonymously.
 */
public final class TestHost {
    /** A valid Marketplace licence, for tests to hand to the host. */
    public static final PluginLicense PAID = new PluginLicense() {
        @Override public LicenseType getLicenseType() { return LicenseType.COMMERCIAL; }
        @Override public Option<DateTime> getMaintenanceExpiryDate() { return Option.none(); }
        @Override public Organization getOrganization() { return () -> "Test"; }
        @Override public DateTime getPurchaseDate() { return new DateTime(); }
        @Override public Option<String> getSupportEntitlementNumber() { return Option.none(); }
        @Override public boolean isValid() { return true; }
    };

    private static final AtomicInteger DATABASES = new AtomicInteger();

    public final Host host;

    public TestHost() {
        this(new File("stubs/jira-data.json"), "jdbc:hsqldb:mem:test" + DATABASES.incrementAndGet());
    }

    /** The host over another data file or a database prepared by the test (e.g. legacy rows). */
    public TestHost(File dataFile, String jdbcUrl) {
        try {
            host = Host.start(dataFile, 0, "/jira", jdbcUrl);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() throws Exception {
        host.stop();
    }

    /** Hands the Marketplace stand-in a licence (null for none); only tests do this. */
    public void handLicense(PluginLicense license) {
        try {
            java.lang.reflect.Field field = host.services.pluginLicenseManager.getClass().getDeclaredField("license");
            field.setAccessible(true);
            field.set(host.services.pluginLicenseManager, license);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A REST call under {@code /rest/vivid.trace/2/}, with the XSRF check skipped by header. */
    public Reply rest(String method, String path, String user, String jsonBody) {
        return call(method, "/rest/vivid.trace/2/" + path, user, jsonBody, "application/json", null);
    }

    /**
     * A call to a path under the context; {@code cookie} carries a session from an earlier reply.
     * Redirects are not followed.
     */
    public Reply call(String method, String path, String user, String body, String contentType, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(host.baseUrl() + path).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            c.setRequestProperty("X-Atlassian-Token", "no-check");
            if (user != null) {
                c.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
            }
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            String setCookie = c.getHeaderField("Set-Cookie");
            return new Reply(status, bytes.toString("UTF-8"), c.getHeaderField("Location"),
                setCookie == null ? cookie : setCookie.split(";", 2)[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Reply {
        public final int status;
        public final String body;
        public final String location;
        public final String cookie;

        Reply(int status, String body, String location, String cookie) {
            this.status = status;
            this.body = body;
            this.location = location;
            this.cookie = cookie;
        }

        /** The body parsed as JSON (maps, lists, strings, numbers, booleans). */
        public Object json() {
            try {
                return new ObjectMapper().readValue(body, Object.class);
            } catch (IOException e) {
                throw new IllegalStateException(status + " " + body, e);
            }
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }
}
