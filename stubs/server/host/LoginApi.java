// Part of the SDK servers' stand-in (see StandInServer): answers for the login API (/api/login/...) and the login screen's root actions (IP check, bootstrap, popup).
package host;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests are signed as the SDK signs them (MD5 hex of the values joined, as the native library's
 * stand-in does) and checked the same way here. User ids carry a channel suffix after a "-"
 * ("1234567890-gu"), which the SDK cuts before handing them to the game.
 */
public final class LoginApi {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** The key the SDK encrypts the profile (extInfo) with. */
    private static final String EXT_INFO_KEY = "REPLACE_WITH_KEY";
    /** When this server's local push list last changed (seconds): its start. */
    private static final long PUSH_UPDATE_TIME = System.currentTimeMillis() / 1000L;

    /** Guest accounts linked to an email: email -> {userID, MD5 password}. */
    private static final Map<String, String[]> linked = new ConcurrentHashMap<>();
    /** Zing ID accounts: name -> MD5 password, fixed at the account's first sign-in. */
    private static final Map<String, String> zingPasswords = new ConcurrentHashMap<>();
    /** Zing sessions: userID -> oauth code issued at sign-in. */
    private static final Map<String, String> zingOauth = new ConcurrentHashMap<>();
    /** Profiles sent through updateExtInfo, decrypted: userID -> JSON. */
    private static final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    private LoginApi() {
    }

    /** The profile this server received for a user (decrypted), or null. */
    public static JSONObject profile(String userID) {
        return profiles.get(userID);
    }

    static void register() {
        // Every caller reaches this server from this machine, which its address table puts in Vietnam.
        StandInServer.on("do=FilterIP.active", call -> StandInServer.json(new JSONObject()
                .put("country", "vietnam").put("default_lang", "vi")));
        StandInServer.on("do=Bootstrap.show", LoginApi::bootstrap);
        // No notice is waiting for anyone: the reply says so for the user asked about.
        StandInServer.on("do=Popup.show", call -> StandInServer.json(new JSONObject()
                .put("userID", call.param("userID")).put("show", false).put("notify", "")));

        StandInServer.on("/api/login/createUser/guest", call -> {
            if (!call.signed("gameID", "deviceID", "timestamp")) return badSignature();
            return session(guestID(call.param("gameID"), call.param("deviceID")), null);
        });
        StandInServer.on("/api/login/createGameSession/guest", call -> {
            if (!call.signed("gameID", "userID", "appID", "timestamp")) return badSignature();
            String userID = call.param("userID");
            if (!userID.equals(guestID(call.param("gameID"), call.param("deviceID"))) && linkedEmail(userID) == null) {
                return result(-2, "User " + userID + " is not a guest of this device.");
            }
            return session(userID, null);
        });
        StandInServer.on("/api/login/auth/zing", call -> {
            if (!call.signed("gameID", "u", "p", "timestamp")) return badSignature();
            String name = call.param("u");
            String password = call.param("p");
            if (!password.equals(StandInServer.md5(call.param("rp")))) return result(-1, "The password is not hashed.");
            String known = zingPasswords.putIfAbsent(name, password);
            if (known != null && !known.equals(password)) return result(-1, "Wrong password for " + name + ".");
            String userID = number("zing:" + name) + "-zm";
            String oauth = StandInServer.md5(userID + password + call.param("timestamp"));
            zingOauth.put(userID, oauth);
            return session(userID, new JSONObject().put("oauthCode", oauth).put("accountName", name)
                    .put("socialID", name));
        });
        StandInServer.on("/api/login/createGameSession/zing", call -> {
            if (!call.signed("gameID", "userID", "oauthCode", "appID", "timestamp")) return badSignature();
            if (!call.param("oauthCode").equals(zingOauth.get(call.param("userID")))) {
                return result(-2, "The session has expired. Please sign in again.");
            }
            return session(call.param("userID"), null);
        });

        StandInServer.on("/api/login/mapGuestEmail", call -> {
            if (!call.signed("gameID", "userID", "email", "password", "timestamp")) return badSignature();
            String email = call.param("email");
            String[] owner = linked.get(email);
            if (owner != null && !owner[0].equals(call.param("userID"))) {
                return result(-2, email + " is already linked to another account.");
            }
            if (owner == null && linkedEmail(call.param("userID")) != null) {
                return result(-1, "This account is already protected.");
            }
            linked.put(email, new String[]{call.param("userID"), call.param("password")});
            return result(1, "Linked to " + email + ".");
        });
        StandInServer.on("/api/login/recoverGuestEmail", call -> {
            if (!call.signed("gameID", "email", "password", "timestamp")) return badSignature();
            String[] owner = linked.get(call.param("email"));
            if (owner == null || !owner[1].equals(call.param("password"))) {
                return result(-1, "Wrong email or password.");
            }
            return session(owner[0], new JSONObject().put("email", call.param("email")));
        });
        StandInServer.on("/api/login/forgetPassword", call -> {
            if (!call.signed("gameID", "email", "timestamp")) return badSignature();
            if (!linked.containsKey(call.param("email"))) {
                return result(-1, "No account is linked to " + call.param("email") + ".");
            }
            return result(1, "Reset link sent to " + call.param("email") + ".");
        });
        StandInServer.on("/api/login/updateExtInfo", call -> {
            if (!call.signed("gameID", "userID", "sessionID", "extInfo", "timestamp")) return badSignature();
            JSONObject profile;
            try {
                profile = new JSONObject(decrypt(call.param("extInfo")));
            } catch (Exception e) {
                return result(-1, "The profile cannot be read.");
            }
            profiles.put(call.param("userID"), profile);
            return result(1, "Profile saved.");
        });
    }

    /**
     * The game's startup settings: notice and ban off, the local pushes at the next noon and 8 pm,
     * the channels and the guest protect threshold.
     */
    private static MockResponse bootstrap(StandInServer.Call call) throws Exception {
        JSONArray pushes = new JSONArray();
        for (int hour : new int[]{12, 20}) {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, hour);
            at.set(Calendar.MINUTE, 0);
            at.set(Calendar.SECOND, 0);
            if (at.getTimeInMillis() < System.currentTimeMillis()) at.add(Calendar.DAY_OF_MONTH, 1);
            pushes.put(new JSONObject().put("content", "Come back to " + call.param("package") + "!")
                    .put("timer", at.getTimeInMillis() / 1000L));
        }
        return StandInServer.json(new JSONObject()
                .put("local_push", new JSONObject().put("update_time", PUSH_UPDATE_TIME).put("list", pushes))
                .put("notify", new JSONObject().put("show", false).put("message", ""))
                .put("ban", new JSONObject().put("banned", false))
                .put("appsflyer_time_session", 60)
                .put("protect_account_counter", 3)
                .put("login_channels", new JSONArray("[[\"GU\",\"ZM\"],[\"FB\",\"GG\"]]"))
                .put("support_channels", new JSONArray("[[\"PA\"],[\"RA\"]]"))
                .put("is_show_support", "1"));
    }

    /** A successful login reply for the user, with a new session and the given extra data. */
    private static MockResponse session(String userID, JSONObject data) throws Exception {
        if (data == null) data = new JSONObject();
        if (!data.has("accountName")) data.put("accountName", "Guest " + userID.split("-")[0]);
        data.put("userID", userID)
                .put("sessionID", StandInServer.md5(userID + System.nanoTime()))
                .put("map", String.valueOf(linkedEmail(userID) != null));
        return StandInServer.json(new JSONObject().put("returnCode", 1).put("message", "").put("data", data));
    }

    private static String linkedEmail(String userID) {
        for (Map.Entry<String, String[]> entry : linked.entrySet()) {
            if (entry.getValue()[0].equals(userID)) return entry.getKey();
        }
        return null;
    }

    /** One guest per game and device. */
    private static String guestID(String gameID, String deviceID) {
        return number("guest:" + gameID + ":" + deviceID) + "-gu";
    }

    /** A ten-digit number drawn from the text. */
    private static String number(String text) {
        long value = Long.parseLong(StandInServer.md5(text).substring(0, 12), 16) % 9000000000L + 1000000000L;
        return String.valueOf(value);
    }

    private static MockResponse badSignature() throws Exception {
        return result(-1, "Invalid signature.");
    }

    private static MockResponse result(int code, String message) throws Exception {
        return StandInServer.json(new JSONObject().put("returnCode", code).put("message", message));
    }

    /** Undoes the SDK's encryption: Base64 of a 16-byte IV and AES/CBC text under SHA-256 of the key. */
    private static String decrypt(String text) throws Exception {
        byte[] all = java.util.Base64.getDecoder().decode(text);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(EXT_INFO_KEY.getBytes(UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(cipher.doFinal(Arrays.copyOfRange(all, 16, all.length)), UTF_8);
    }
}
