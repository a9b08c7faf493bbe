package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the one-time password token service (FxTokenWeb, registered by {@link ApiServer}),
 * reached through the OAuth server the app's setting names (OAuth_Url, see {@link EnvironmentFile}):
 * "sub/Open/oauth/" hands the sign-up to the redirect_uri it is given, the ChannelRegister route
 * here, and a page the app's web view posts to ("Ad/To") to the Url it names. ChannelRegister
 * gives a signed request (selranoNo, Signature "V0." + SHA-1 of the account
 * and the app's salt) the account's seed: its first key (key1st) and the device it is bound to
 * (open_id), made once and kept. FxTokenWeb/Time answers the service's clock in seconds: this
 * machine's, unless a test sets it ahead ({@link #setClockAhead}). A test asks whether a token
 * shown is valid with {@link #accepts}: it computes the token from the kept seed and its clock as
 * the token library does (stubs/libs/c/FxToken.c), in the numeric mode the app shows (6 digits,
 * steps of a minute), the step before and after allowed.
 */
public final class FxTokenApi {

    private static final String CHANNEL_REGISTER = "FxTokenWeb/api/ChannelRegister";
    /** The seeds handed out: account -> {key1st, open_id}. */
    private static final Map<String, String[]> SEEDS = new ConcurrentHashMap<>();

    /** How far the service's clock runs ahead of this machine's. */
    private static volatile long aheadMillis;

    private final ApiServer api;
    private final SecureRandom random = new SecureRandom();

    FxTokenApi(ApiServer api) {
        this.api = api;
        api.route("sub/Open/oauth", this::oauth);
        api.route(CHANNEL_REGISTER, this::register);
        api.route("FxTokenWeb/Time", r -> ApiServer.Reply.text("text/plain", String.valueOf(now() / 1000)));
    }

    /** A test's call: the service's clock runs that far ahead of this machine's from now on. */
    public static void setClockAhead(Duration ahead) {
        aheadMillis = ahead.toMillis();
    }

    static long now() {
        return System.currentTimeMillis() + aheadMillis;
    }

    /**
     * The OAuth server: an app's request goes on to the redirect_uri it names, when that is this
     * server's; a web page's (Ad/To, posted by the app's web view) to the Url it names.
     */
    Object oauth(ApiServer.Request r) {
        if (r.tail.equals("Ad/To") && r.query.containsKey("Url")) {
            return new ApiServer.Reply(302, "text/plain", r.query.get("Url").getBytes(StandardCharsets.UTF_8));
        }
        String redirect = r.query.getOrDefault("redirect_uri", "");
        if (!r.tail.isEmpty() || r.query.getOrDefault("appid", "").isEmpty() || !redirect.equals(ApiServer.baseUrl + CHANNEL_REGISTER)) {
            return new ApiServer.Reply(404, "text/plain", "unknown app or redirect".getBytes(StandardCharsets.UTF_8));
        }
        return register(r);
    }

    /** The account's seed, made on its first sign-up; result 1 for an unknown account or a wrong signature. */
    Object register(ApiServer.Request r) {
        Map<String, String> form = ApiServer.query(r.text());
        String signed = form.getOrDefault("selranoNo", ""), account = signed.toLowerCase(Locale.ENGLISH);
        JsonObject out = new JsonObject();
        if (api.find(account) == null || !("V0." + sha1Hex(signed + "*YOUR_SIGNING_SALT")).equals(form.get("Signature"))) {
            out.addProperty("result", 1);
            out.addProperty("key1st", -1);
            out.addProperty("open_id", "");
            return out;
        }
        String[] seed = SEEDS.computeIfAbsent(account, a -> new String[] {
                String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1)), Long.toHexString(random.nextLong())});
        out.addProperty("result", 0);
        out.addProperty("key1st", Integer.parseInt(seed[0]));
        out.addProperty("open_id", seed[1]);
        return out;
    }

    /** Whether the token is the account's for the service's time now (or the step next to it). */
    public static boolean accepts(String account, String token) {
        String[] seed = SEEDS.get(account.toLowerCase(Locale.ENGLISH));
        if (seed == null) {
            return false;
        }
        long step = now() / 1000 / 60;
        for (long s = step - 1; s <= step + 1; s++) {
            if (String.valueOf(token(account.toLowerCase(Locale.ENGLISH) + ":" + seed[1] + ":" + seed[0], s)).equals(token)) {
                return true;
            }
        }
        return false;
    }

    /** The numeric token of a step: HMAC-SHA1 of the step, truncated as RFC 4226 does, as 6 digits from 100000. */
    static int token(String secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int off = h[19] & 0x0f;
            int bin = (h[off] & 0x7f) << 24 | (h[off + 1] & 0xff) << 16 | (h[off + 2] & 0xff) << 8 | (h[off + 3] & 0xff);
            return bin % 900000 + 100000;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
