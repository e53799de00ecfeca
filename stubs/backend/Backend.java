// Stand-in for the app's own servers, which cannot be had here: code-sender.example (email accounts and codes),
// api.backend-host.example, verify-one.example/api, backend-two.example/api (phone codes, profile/save),
// accounts-mailer.example and api.profiles.example (profiles, account deletion) and auth-project.example (the
// Google sign-in stand-in). One HTTPS server on 127.0.0.1:443 serves them all from one in-memory state;
// one-time codes go to an outbox that it prints and serves at GET /__outbox?to=... in place of mail and SMS.
// Run: java stubs/backend/Backend.java <keystore.p12> <password> [pid]   (stubs/backend/keys.sh makes the keys);
// with a pid (src/test/.../StandInBackend starts it so) it stops once that and every JVM that POSTed /__use {pid} is gone.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

public class Backend {
    static final class Account {
        final String key, uid = UUID.randomUUID().toString();
        final boolean email;
        String salt, hash;
        boolean verified;
        Map<String, Object> profile;
        Account(String key) { this.key = key; this.email = key.contains("@"); }
    }

    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, String[]> codes = new HashMap<>();   // recipient -> {code, expiry millis}
    static final Map<String, List<String>> outbox = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();    // token -> account key
    static final Map<String, Long> resetAllowed = new HashMap<>(); // email -> until
    static final Map<String, Integer> failNext = new HashMap<>();  // path suffix -> status (0: drop)
    static final Set<Long> users = new HashSet<>();                // pids of the test JVMs that use it
    static final SecureRandom random = new SecureRandom();
    static final long TEN_MINUTES = 10 * 60 * 1000;

    public static void main(String[] args) throws Exception {
        char[] pw = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            System.out.println("127.0.0.1:443 is taken (another stand-in backend?): " + e.getMessage());
            System.exit(1);
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        if (args.length > 2) { // started for tests: stop once no test JVM that uses it is alive
            users.add(Long.parseLong(args[2]));
            Thread watch = new Thread(() -> {
                while (true) {
                    try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
                    synchronized (Backend.class) {
                        users.removeIf(p -> !ProcessHandle.of(p).map(ProcessHandle::isAlive).orElse(false));
                        if (users.isEmpty()) { System.out.println("no test JVM left, stopping"); System.exit(0); }
                    }
                }
            });
            watch.setDaemon(true);
            watch.start();
        }
        System.out.println("stand-in backend listening on https://127.0.0.1:443");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> in = parseBody(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object[] out;
            synchronized (Backend.class) {
                out = route(ex, host, method, path, in);
            }
            System.out.println(method + " https://" + host + path + " -> " + out[0]);
            if ((int) out[0] == 0) return; // forced network failure: close without an answer
            byte[] body = String.valueOf(out[1]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", out[1] instanceof Map ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            ex.sendResponseHeaders((int) out[0], body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Object[] route(HttpExchange ex, String host, String method, String path, Map<String, String> in) {
        if (path.equals("/__outbox")) {
            String to = norm(query(ex, "to"));
            return new Object[] {200, String.join("\n", outbox.getOrDefault(to, List.of()))};
        }
        if (path.equals("/__use")) {
            users.add(Long.parseLong(str(in, "pid")));
            return ok("in use");
        }
        if (path.equals("/__fail")) {
            failNext.put(str(in, "path"), Integer.parseInt(str(in, "status")));
            return ok("failNext set");
        }
        for (String p : failNext.keySet())
            if (path.endsWith(p)) {
                int status = failNext.remove(p);
                return new Object[] {status, json("success", false, "message", "Forced failure " + status)};
            }
        String auth = bearer(ex.getRequestHeaders().getFirst("Authorization"));
        switch (host) {
            case "code-sender.example":
                if (!method.equals("POST")) break;
                switch (path) {
                    case "/auth/register": return register(in);
                    case "/auth/login": return login(in);
                    case "/send-otp": return sendOtp(in);
                    case "/verify-otp": return verifyOtp(in);
                    case "/auth/reset-password": return resetPassword(in);
                }
                break;
            case "verify-one.example": case "backend-two.example":
                if (!path.startsWith("/api/")) break;
                path = path.substring(4);
                // fall through: same routes under /api/
            case "api.backend-host.example":
                if (method.equals("GET") && path.equals("/health")) return ok("ok");
                if (!method.equals("POST")) break;
                switch (path) {
                    case "/request-code": return requestCode(in);
                    case "/verify-code": return verifyCode(in);
                    case "/profile/save": return saveProfile(in);
                }
                break;
            case "accounts-mailer.example": case "api.profiles.example":
                boolean emailHost = host.startsWith("accounts");
                if (method.equals("GET") && path.startsWith("/profile/")) return profile(emailHost, path.substring(9), auth);
                if (method.equals("DELETE") && path.equals("/account"))
                    return deleteAccount(emailHost, auth, ex.getRequestHeaders().getFirst("Provider"));
                break;
            case "auth-project.example":
                if (method.equals("POST") && path.equals("/auth/v1/token")) return signIn(in);
                if (method.equals("GET") && path.equals("/auth/v1/user")) {
                    Account a = byToken(auth);
                    return a == null ? new Object[] {401, json("message", "Invalid or missing token")}
                            : new Object[] {200, json("id", a.uid, "email", a.key)};
                }
                break;
        }
        return new Object[] {404, json("success", false, "message", "No route " + method + " " + path + " on " + host)};
    }

    // ---- email accounts (code-sender.example) ----

    static Object[] register(Map<String, String> in) {
        String email = norm(str(in, "email")), password = str(in, "password");
        if (!isEmail(email)) return fail(400, "Invalid email");
        if (password.length() < 6) return fail(400, "Password must be at least 6 characters");
        Account a = accounts.get(email);
        if (a != null && a.verified) return fail(409, "Email already registered");
        a = new Account(email);
        setPassword(a, password);
        accounts.put(email, a);
        sendCode(email);
        return new Object[] {201, json("success", true, "message", "Verification code sent to " + email)};
    }

    static Object[] login(Map<String, String> in) {
        Account a = accounts.get(norm(str(in, "email")));
        if (a == null || !a.email || !checkPassword(a, str(in, "password"))) return fail(401, "Invalid email or password");
        if (!a.verified) return fail(403, "Email not verified");
        return new Object[] {200, json("success", true, "message", "Logged in", "token", issueToken(a),
                "user_id", a.key, "profile_completed", a.profile != null)};
    }

    static Object[] sendOtp(Map<String, String> in) {
        String email = norm(str(in, "email"));
        if (!isEmail(email)) return fail(400, "Invalid email");
        if (!accounts.containsKey(email)) return fail(404, "No account with this email");
        sendCode(email);
        return ok("Code sent to " + email);
    }

    // Verifies the address and allows one password reset within ten minutes. A code that verifies a new
    // account signs it in (a token, as /auth/login gives); for an account that was already verified it issues
    // no token, so the app goes on by its flow (forgot -> reset, code login -> "Code verified").
    static Object[] verifyOtp(Map<String, String> in) {
        String email = norm(str(in, "email"));
        Account a = accounts.get(email);
        if (a == null || !takeCode(email, str(in, "otp"))) return fail(400, "Invalid or expired code");
        resetAllowed.put(email, System.currentTimeMillis() + TEN_MINUTES);
        if (a.verified) return new Object[] {200, json("success", true, "message", "Code verified", "email", email)};
        a.verified = true;
        return new Object[] {200, json("success", true, "message", "Code verified", "email", email,
                "token", issueToken(a), "user_id", a.key)};
    }

    static Object[] resetPassword(Map<String, String> in) {
        String email = norm(str(in, "email")), password = str(in, "password");
        Account a = accounts.get(email);
        Long until = resetAllowed.get(email);
        if (a == null || until == null || until < System.currentTimeMillis()) return fail(403, "Verify the code sent to this email first");
        if (password.length() < 6) return fail(400, "Password must be at least 6 characters");
        resetAllowed.remove(email);
        setPassword(a, password);
        tokens.values().removeIf(email::equals);
        return ok("Password changed");
    }

    // ---- phone codes and profiles (api.backend-host.example, verify-one.example/api, backend-two.example/api) ----

    static Object[] requestCode(Map<String, String> in) {
        String phone = norm(str(in, "phoneNumber", "phone"));
        if (phone.length() < 10 || phone.length() > 15) return fail(400, "Invalid phone number");
        sendCode(phone);
        return ok("Code sent to +" + phone);
    }

    static Object[] verifyCode(Map<String, String> in) {
        String phone = norm(str(in, "phone", "phoneNumber"));
        if (phone.isEmpty() || phone.contains("@") || !takeCode(phone, str(in, "code", "otp"))) return fail(400, "Invalid or expired code");
        Account a = accounts.computeIfAbsent(phone, Account::new);
        a.verified = true;
        return new Object[] {200, json("success", true, "message", "Code verified", "token", issueToken(a),
                "user_id", phone, "profile_completed", a.profile != null)};
    }

    static Object[] saveProfile(Map<String, String> in) {
        Account a = accounts.get(norm(str(in, "userId", "user_id", "id")));
        if (a == null || !a.verified) return fail(404, "Unknown user");
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : new String[] {"firstName", "lastName", "gender", "age", "city"}) {
            String v = str(in, k);
            if (v.isBlank()) return fail(400, "Missing " + k);
            p.put(k, v);
        }
        String provider = str(in, "provider");
        p.put("provider", provider.isEmpty() ? (a.email ? "email" : "phone") : provider);
        a.profile = p;
        return ok("Profile saved");
    }

    // ---- profiles and deletion (accounts-mailer.example: email accounts, api.profiles.example: phone accounts) ----

    static Object[] profile(boolean emailHost, String id, String auth) {
        Account a = accounts.get(norm(id)), caller = byToken(auth);
        if (caller == null) return fail(401, "Invalid or missing token");
        if (a == null || a.email != emailHost) return fail(404, "No such profile");
        if (a != caller) return fail(403, "Token belongs to another user");
        Map<String, Object> data = new LinkedHashMap<>(a.profile == null ? Map.of() : a.profile);
        data.put("id", a.uid);
        return new Object[] {200, json("success", true, "user_id", a.key, a.email ? "email" : "phone", a.email ? a.key : "+" + a.key,
                "profile_completed", a.profile != null, "data", data)};
    }

    static Object[] deleteAccount(boolean emailHost, String auth, String provider) {
        Account a = byToken(auth);
        if (a == null) return fail(401, "Invalid or missing token");
        if (provider == null || provider.isBlank()) return fail(400, "Provider header required");
        if (a.email != emailHost) return fail(404, "No such account on this service");
        accounts.remove(a.key);
        tokens.values().removeIf(a.key::equals);
        codes.remove(a.key);
        return ok("Account deleted");
    }

    // ---- Google sign-in stand-in (auth-project.example) ----

    static Object[] signIn(Map<String, String> in) {
        Account a = accounts.get(norm(str(in, "email")));
        if (a == null || !a.email || !a.verified || !checkPassword(a, str(in, "password")))
            return new Object[] {400, json("error", "invalid_grant", "error_description", "Invalid login credentials")};
        return new Object[] {200, json("access_token", issueToken(a), "token_type", "bearer", "expires_in", 3600,
                "user", json("id", a.uid, "email", a.key))};
    }

    // ---- codes, tokens, passwords ----

    static void sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(to, new String[] {code, String.valueOf(System.currentTimeMillis() + TEN_MINUTES)});
        outbox.computeIfAbsent(to, k -> new ArrayList<>()).add(code);
        System.out.println("OUTBOX to " + (to.contains("@") ? to : "+" + to) + ": your verification code is " + code);
    }

    static boolean takeCode(String to, String code) {
        String[] c = codes.get(to);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code.trim())) return false;
        codes.remove(to);
        return true;
    }

    static String issueToken(Account a) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(t, a.key);
        return t;
    }

    static Account byToken(String token) {
        String key = token == null ? null : tokens.get(token);
        return key == null ? null : accounts.get(key);
    }

    static void setPassword(Account a, String password) {
        byte[] s = new byte[16];
        random.nextBytes(s);
        a.salt = Base64.getEncoder().encodeToString(s);
        a.hash = sha256(a.salt + password);
    }

    static boolean checkPassword(Account a, String password) {
        return a.hash != null && MessageDigest.isEqual(a.hash.getBytes(), sha256(a.salt + password).getBytes());
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small helpers ----

    static Object[] ok(String message) { return new Object[] {200, json("success", true, "message", message)}; }

    static Object[] fail(int status, String message) { return new Object[] {status, json("success", false, "message", message)}; }

    // Emails compare trimmed and lower-case, phone numbers by their digits ("+98 912..." = "98912...").
    static String norm(String id) {
        String s = id == null ? "" : id.trim();
        return s.contains("@") ? s.toLowerCase() : s.replaceAll("[^0-9]", "");
    }

    static boolean isEmail(String s) { return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    static String bearer(String header) {
        if (header == null || header.isBlank()) return null;
        String h = header.trim();
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h;
    }

    static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            for (String kv : q.split("&"))
                if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
        return null;
    }

    // First present field among the names, as text ("" when none).
    static String str(Map<String, String> in, String... names) {
        for (String n : names) {
            String v = in.get(n);
            if (v != null) return v;
        }
        return "";
    }

    // JSON object with the given name, value pairs; prints as JSON.
    static Map<String, Object> json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>() {
            @Override public String toString() { return write(this); }
        };
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String write(Object v) {
        if (v instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(write(k) + ":" + write(x)));
            return j.toString();
        }
        if (v == null || v instanceof Boolean || v instanceof Number) return String.valueOf(v);
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    // Request bodies are flat JSON objects: field -> text (numbers and true/false as written, null as null).
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
    static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    static Map<String, String> parseBody(String s) {
        Map<String, String> m = new HashMap<>();
        for (Matcher f = FIELD.matcher(s); f.find(); )
            m.put(f.group(1), f.group(2) != null ? ESCAPE.matcher(f.group(2)).replaceAll(e -> Matcher.quoteReplacement(unescape(e.group(1))))
                    : f.group(3).equals("null") ? null : f.group(3));
        return m;
    }

    static String unescape(String e) {
        if (e.length() > 1) return String.valueOf((char) Integer.parseInt(e.substring(1), 16));
        int i = "bfnrt".indexOf(e);
        return i < 0 ? e : String.valueOf("\b\f\n\r\t".charAt(i));
    }
}
