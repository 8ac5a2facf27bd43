// Part of the SDK servers' stand-in (see StandInServer): answers for the Facebook and Google
// logins on the login API. createUser signs a social account in (its userID stays the same for
// the same account and channel, each call opens a new session); createGameSession renews the
// session of a userID. Each checks the request's signature (MD5 over the signed values joined, as
// the native stand-in signs) and answers returnCode -1 when it does not match. The social token
// itself can't be checked here: no Facebook or Google server is reachable.
package host;

import java.math.BigInteger;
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
                    if (!call.signed("gameID", "socialID", "oauthCode", "timestamp")) return refuse();
                    String userID = new BigInteger(StandInServer.md5(channel + ":" + call.param("socialID")), 16)
                            .mod(BigInteger.TEN.pow(12)).toString();
                    return session(userID);
                }
            });
            StandInServer.on("/api/login/createGameSession/" + channel, new StandInServer.Answer() {
                @Override
                public MockResponse answer(StandInServer.Call call) throws Exception {
                    if (!call.signed("gameID", "userID", "oauthCode", "appID", "timestamp")) return refuse();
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
}
