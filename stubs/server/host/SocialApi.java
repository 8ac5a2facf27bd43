// Part of the SDK servers' stand-in (see StandInServer): answers for the Facebook and Google
// logins on the login API. createUser signs a social account in (its userID stays the same for
// the same account and channel, each call opens a new session); createGameSession renews the
// session of a userID. Each checks the request's signature (MD5 over the signed values joined, as
// the native stand-in signs) and answers returnCode -1 when it does not match. The social token
// itself can't be checked here: no Facebook or Google server is reachable.
package host;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

final class SocialApi {
    private SocialApi() {
    }

    static void register() {
        for (final String channel : new String[]{"facebook", "google"}) {
            StandInServer.on("/api/login/createUser/" + channel, new StandInServer.Answer() {
                @Override
                public MockResponse answer(StandInServer.Call call) throws Exception {
                    if (!signed(call, "gameID", "socialID", "oauthCode", "timestamp")) return refuse();
                    String userID = new BigInteger(1, md5(channel + ":" + call.param("socialID")))
                            .mod(BigInteger.TEN.pow(12)).toString();
                    return session(userID);
                }
            });
            StandInServer.on("/api/login/createGameSession/" + channel, new StandInServer.Answer() {
                @Override
                public MockResponse answer(StandInServer.Call call) throws Exception {
                    if (!signed(call, "gameID", "userID", "oauthCode", "appID", "timestamp")) return refuse();
                    return session(call.param("userID"));
                }
            });
        }
    }

    private static MockResponse session(String userID) {
        JSONObject data = new JSONObject(StandInServer.mapOf("userID", userID,
                "sessionID", UUID.randomUUID().toString()));
        return StandInServer.json(new JSONObject(StandInServer.mapOf("returnCode", 1, "data", data)));
    }

    private static MockResponse refuse() {
        return StandInServer.json(new JSONObject(StandInServer.mapOf("returnCode", -1,
                "message", "Invalid signature")));
    }

    /** Whether "sig" is the digest of the named parameters' values in this order. */
    private static boolean signed(StandInServer.Call call, String... names) throws Exception {
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            if (call.param(name) == null) return false;
            joined.append(call.param(name));
        }
        String sig = String.format("%032x", new BigInteger(1, md5(joined.toString())));
        return sig.equals(call.param("sig"));
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
