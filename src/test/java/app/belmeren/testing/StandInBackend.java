package app.belmeren.testing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Test access to the stand-in HTTPS backend of stubs/backend (Backend.java): it serves every host the app
 * calls on 127.0.0.1:443. The test JVM resolves those hosts and trusts its certificate through the
 * hosts file and truststore that stubs/backend/keys.sh makes (surefire's argLine names them).
 */
public final class StandInBackend {
    /**
     * Holds the server's key store and backend.log.
     */
    static final String DIR = "/tmp/belmeren-backend";
    static final String CONTROL = "https://code-sender.example";
    private static Process process;

    private StandInBackend() {}

    /**
     * Reuses a server that already answers on 127.0.0.1:443 (another checkout's too), else starts one as its own
     * process and waits for it. The server stops by itself once no JVM that called start() is alive.
     */
    public static synchronized void start() {
        // Synchronized on the class, so parallel callers in one JVM do not launch two servers.
        int launches = 0;
        // use() registers this JVM on every try, so a server that is already running counts it
        // before start returns.
        for (long end = System.currentTimeMillis() + 60_000; !use(); ) {
            if (System.currentTimeMillis() > end)
                throw new IllegalStateException("stand-in backend did not answer; see " + DIR + "/backend.log");
            // Launches only while no process of ours is alive, at most three times, and otherwise
            // waits until the 60 s deadline.
            if ((process == null || !process.isAlive()) && launches++ < 3) {
                String java = System.getProperty("java.home") + "/bin/java";
                File src = new File(System.getProperty("user.dir"), "stubs/backend/Backend.java");
                try {
                    // The pid lets the server notice when this JVM is gone.
                    process = new ProcessBuilder(java, src.getPath(), DIR + "/backend.p12", "belmeren",
                            String.valueOf(ProcessHandle.current().pid()))
                            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DIR, "backend.log"))).start();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot start " + src, e);
                }
            }
            try { Thread.sleep(250); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    // Tells the server this JVM uses it; false when nothing answers.
    private static boolean use() {
        try {
            // Any connection failure, TLS included, comes out of http as a RuntimeException.
            return "200".equals(http("POST", CONTROL + "/__use", "{\"pid\":" + ProcessHandle.current().pid() + "}")[0]);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Newest one-time code sent to this email or phone (as the app sent it), or null. */
    public static String lastCode(String recipient) {
        // URL-encoded because a raw + in the query would be read as a space.
        String body = http("GET", CONTROL + "/__outbox?to=" + URLEncoder.encode(recipient, StandardCharsets.UTF_8), null)[1];
        String[] lines = body.trim().split("\n");
        String last = lines[lines.length - 1].trim();
        // An empty outbox splits into one empty line, which gives null.
        return last.isEmpty() ? null : last;
    }

    /** The next request to this path (any host) is answered with this status. */
    public static void failNext(String path, int status) {
        String[] r = http("POST", CONTROL + "/__fail", "{\"path\":\"" + path + "\",\"status\":" + status + "}",
                "Content-Type", "application/json");
        if (!"200".equals(r[0])) throw new IllegalStateException("failNext: " + r[0] + " " + r[1]);
    }

    /** Plain request: returns {status, body}. Headers as name, value pairs. */
    public static String[] http(String method, String url, String body, String... headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            c.setRequestMethod(method);
            // Headers go in name, value pairs, and an odd last name is dropped.
            for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
            if (body != null) {
                c.setDoOutput(true);
                // Content-Type defaults to JSON only when a body is sent and none was given.
                if (c.getRequestProperty("Content-Type") == null) c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
            }
            int status = c.getResponseCode();
            // getInputStream throws for 4xx and 5xx, so those are read from the error stream,
            // which may be null.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) try (in) { in.transferTo(out); }
            c.disconnect();
            return new String[] {String.valueOf(status), out.toString(StandardCharsets.UTF_8)};
        } catch (java.io.IOException e) {
            throw new RuntimeException(method + " " + url + ": " + e, e);
        }
    }
}
