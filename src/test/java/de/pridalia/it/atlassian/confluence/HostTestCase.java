package de.pridalia.it.atlassian.confluence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;

import standin.Host;

/** Starts the Confluence stand-in with the plugin from its descriptor on a free port and talks HTTP to it. */
public abstract class HostTestCase {
    protected Host host;
    /**
     * The first name=value pair of the last Set-Cookie seen; while null, requests go out with no
     * Cookie header.
     */
    private String sessionCookie;

    @Before
    public void startHost() throws Exception {
        // url() reads the real port back from getPort rather than using the 0 passed here.
        host = new Host(0);
    }

    @After
    public void stopHost() throws Exception {
        host.stop();
    }

    protected static class Response {
        public int status;
        public String body;
        public String location;
    }

    protected Response request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
        connection.setRequestMethod(method);
        // Redirects are not followed so tests can assert the 302 itself and its Location, such as
        // the login redirect for anonymous visitors.
        connection.setInstanceFollowRedirects(false);
        if (sessionCookie != null) {
            connection.setRequestProperty("Cookie", sessionCookie);
        }
        if (body != null) {
            connection.setDoOutput(true);
            // The content type is guessed from the body: text starting with { goes as JSON,
            // anything else as a form, such as the login body os_username=admin&os_destination=/.
            connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        Response response = new Response();
        response.status = connection.getResponseCode();
        response.location = connection.getHeaderField("Location");
        if (connection.getHeaderField("Set-Cookie") != null) {
            // Only the text before the first ; is kept, so attributes are not echoed back:
            // sid=abc; Path=/ becomes sid=abc. HttpURLConnection returns only the last Set-Cookie
            // header when there are several.
            sessionCookie = connection.getHeaderField("Set-Cookie").split(";")[0];
        }
        // Statuses of 400 and up are read from the error stream, which can be null when there is
        // no body, hence the empty stream below.
        InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter matches only at the start of input, so one next() yields the whole
        // body; an empty body has no token and gives "".
        Scanner content = new Scanner(in == null ? new ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
        response.body = content.hasNext() ? content.next() : "";
        return response;
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + host.getPort() + path;
    }

    protected void logIn(String userName) throws IOException {
        // Only a user name is posted, and no password; the cookie of the reply is what later calls
        // send.
        request("POST", "/login.action", "os_username=" + userName + "&os_destination=/");
    }
}
