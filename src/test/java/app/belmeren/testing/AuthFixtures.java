package app.belmeren.testing;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Accounts made on the stand-in backend, and waits for answers that arrive on network threads. */
public final class AuthFixtures {
    private AuthFixtures() {}

    /** A phone number (10 digits, as typed) that no run has used yet. */
    public static String newPhone() {
        // Zero-padded to 7 digits, so nextInt 4521 gives 9120004521.
        return "912" + String.format("%07d", new Random().nextInt(10_000_000));
    }

    /** Logs a phone number in on the backend; returns its token. */
    public static String phoneToken(String phone) {
        String base = "https://api.backend-host.example";
        StandInBackend.http("POST", base + "/request-code", "{\"phoneNumber\":\"+98" + phone + "\"}");
        // The code is read from the outbox under the same +98 form that the request used.
        String code = StandInBackend.lastCode("+98" + phone);
        return field(StandInBackend.http("POST", base + "/verify-code", "{\"phone\":\"+98" + phone + "\",\"code\":\"" + code + "\"}")[1], "token");
    }

    /** Registers and verifies an email account with this password. */
    public static String newEmail(String password) {
        // nanoTime keeps the addresses of separate calls apart.
        String email = "u" + System.nanoTime() + "@mail.example", base = "https://code-sender.example";
        StandInBackend.http("POST", base + "/auth/register", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        StandInBackend.http("POST", base + "/verify-otp", "{\"email\":\"" + email + "\",\"otp\":\"" + StandInBackend.lastCode(email) + "\"}");
        return email;
    }

    /** A string field of a flat JSON answer. */
    public static String field(String json, String name) {
        // The greedy .* picks the last match of name, . stops at line breaks, and with no match
        // the whole json comes back unchanged.
        return json.replaceFirst(".*\"" + name + "\":\"([^\"]*)\".*", "$1");
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A final idle and check, so an answer that arrives during the last sleep still counts.
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting for the answer");
    }

    /** Retrofit answers on the main thread only when java.vm.name is Android's: pick its platform as on a device. */
    public static void retrofitAsOnAndroid() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Initializing the class now makes it read the property while it says Dalvik, and the
            // old value is restored even on failure.
            Class.forName("retrofit2.Platform", true, AuthFixtures.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
