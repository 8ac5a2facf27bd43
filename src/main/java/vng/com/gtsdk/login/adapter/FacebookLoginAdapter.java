/*
 * Logs a player in through Facebook and turns that into a game account and session on the user
 * server. create runs the Facebook login, then a Graph "me" request for id, name, email and
 * token_for_business, and passes these to requestCreateUser, which posts a signed createUser call
 * and saves a new UserInfo of type 1. updateSession refreshes the game session of a saved UserInfo
 * with a signed createGameSession call. In both calls any returnCode other than 1 also runs
 * handleLogout, which clears the stored type-1 user and the Facebook session. All results go to
 * the inherited listener field.
 */
package vng.com.gtsdk.login.adapter;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

public class FacebookLoginAdapter extends LoginAdapter {

    @Override
    public void create(final LoginListener listener) {

        super.create(listener);

        // The module is looked up by the name "Facebook" and cast; when none is registered the
        // login does not start and the else branch calls Utils.throwException instead.
        GTFacebookSocial FS = (GTFacebookSocial) GTSocialManager.shared.getModule("Facebook");
        if (FS != null) {
            FS.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(HashMap<String, Object> result) {

                    // The request uses the current access token after the Facebook login
                    // succeeded; the field list is attached before executeAsync, and the callback
                    // runs once the response arrives.
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (object != null) {
                                try {

                                    // id, name and token_for_business are read with getString, so
                                    // a missing one throws JSONException and ends in onFail; email
                                    // uses optString with an empty default, so an account without
                                    // an email still proceeds.
                                    String userID = object.getString("id");
                                    String userName = object.getString("name");

                                    String tokenForBussiness = object.getString("token_for_business");

                                    String email = object.optString("email","");
                                    requestCreateUser(userID,email, userName, tokenForBussiness);

                                } catch (JSONException e) {
                                    FacebookLoginAdapter.this.listener.onFail(new Error("Get facebook token for business fail"));
                                }
                            } else {
                                FacebookLoginAdapter.this.listener.onFail(new Error("Get facebook token for business fail"));
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // Graph returns only the fields listed here; token_for_business must be among
                    // them or the callback's getString call fails.
                    parameters.putString("fields", "token_for_business,id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onFail(String message) {
                    // Facebook-side failure and cancel hide the hud here, since no server call
                    // follows; cancel is reported as an Error built from mess_cancel_login with
                    // "Facebook" as its argument.
                    GTSDK.shared.hideHud();
                    FacebookLoginAdapter.this.listener.onFail(new Error(message));
                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();
                    String message = Utils.getString(R.string.mess_cancel_login,"Facebook");
                    FacebookLoginAdapter.this.listener.onFail(new Error(message));
                }
            });

        } else {
            Utils.throwException(new Exception("Facebook kit not found."));
        }
    }

    @Override
    public void updateSession(final UserInfo info, final LoginListener listener) {
        super.updateSession(info, listener);

        String gameID = GTSDK.shared.gameInfo.gameID;
        String zaloApp = "1";
        String useID = info.userId;
        String oauthCode = info.oauthen;
        String timestamp = Utils.getTimeStamp();
        // sig is AI.jdwp over gameID, user ID, the saved oauth code, the fixed appID "1" and
        // timestamp, in that order; each of these values is also put into params.
        String sig = AI.jdwp(new String[]{gameID, useID, oauthCode, zaloApp, timestamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", useID);
        params.put("oauthCode", oauthCode);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("appID", zaloApp);
        params.put("ver", AI.prt("1.2.3"));

        String sessionURL = Utils.getUserURL() + "/api/login/createGameSession/facebook";
        Request.post(sessionURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                if (object.has("returnCode")) {
                    String sReturnCode = object.optString("returnCode");
                    // returnCode may arrive as a decimal string, so it is parsed as a double and
                    // truncated: "1.0" becomes 1 and counts as success.
                    int returnCode = (int) Double.parseDouble(sReturnCode);

                    if (returnCode == 1) //success
                    {

                        // A response with returnCode 1 but no "data", or with no "returnCode" at
                        // all, is reported as a failure.
                        if (object.has("data")) {
                            JSONObject data = object.optJSONObject("data");

                            // Only keys present in data overwrite the stored values, so a reply
                            // without sessionID keeps the previous session ID.
                            if (data.has("userID"))
                                info.userId = data.optString("userID");

                            if (data.has("sessionID"))
                                info.sessionId = data.optString("sessionID");

                            if (data.has("map")) {
                                String bMap = data.optString("map");
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; any other text, such as "1", gives false.
                                info.map = Boolean.parseBoolean(bMap);

                            }
                            // The refresh time is stamped before save so the persisted record
                            // carries it.
                            info.lastupdateSession = System.currentTimeMillis();
                            if (data.has("extInfo")) {
                                JSONObject extInfo = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(extInfo);
                            }
                            info.save();
                            //return data
                            FacebookLoginAdapter.this.listener.onSuccess(info);
                        } else {
                            FacebookLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
                        }
                    } else {
                        String mess = "";
                        if (object.has("message"))
                            mess = object.optString("message");

                        // A rejected refresh also logs out the saved Facebook user and the
                        // Facebook session before reporting; mess stays empty when the server sent
                        // no message.
                        handleLogout();
                        Error error = new Error(mess);
                        FacebookLoginAdapter.this.listener.onFail(error);
                    }
                } else {
                    FacebookLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {
                FacebookLoginAdapter.this.listener.onFail(error);
            }

        });

    }

    private void requestCreateUser(final String userID,final String email, final String userName, final String tokenForBusiness) {

        // Token of the current Facebook session; it is sent as oauthCode, signed, and stored as
        // oauthen on the new user, which updateSession later sends back from info.oauthen.
        final String token = AccessToken.getCurrentAccessToken().getToken();

        String gameID = GTSDK.shared.gameInfo.gameID;
        String deviceID = Utils.getDeviceID();
        String timestamp = Utils.getTimeStamp();
        // Unlike the session call, this signature has no appID: gameID, Facebook user ID, token
        // and timestamp. deviceID is sent but is not part of it.
        String sig = AI.jdwp(new String[]{gameID, userID, token, timestamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceID", deviceID);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("socialID", userID);
        params.put("oauthCode", token);
        params.put("ver", AI.prt("1.2.3"));

        String createURL = Utils.getUserURL() + "/api/login/createUser/facebook";
        Request.post(createURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {

                if (object.has("returnCode")) {
                    String sReturnCode = object.optString("returnCode");
                    int returnCode = (int) Double.parseDouble(sReturnCode);
                    if (returnCode == 1) {

                        if (object.has("data")) {
                            // A fresh record is built rather than updating an old one; type 1
                            // marks it as the Facebook user, the same type that handleLogout
                            // loads.
                            UserInfo newInfo = new UserInfo();

                            JSONObject data = object.optJSONObject("data");
                            if (data.has("userID"))

                                newInfo.userId = data.optString("userID");

                            if (data.has("sessionID"))
                                newInfo.sessionId = data.optString("sessionID");

                            newInfo.oauthen = token;
                            // socialId keeps the Facebook id, while userId takes the server's
                            // account ID when data has one.
                            newInfo.socialId = userID;
                            newInfo.displayName = userName;
                            if (data.has("extInfo")) {
                                JSONObject extInfo = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(extInfo);
                            }
                            newInfo.type = 1;

                            newInfo.lastupdateSession = System.currentTimeMillis();
                            // tokenForBusiness and email come from the Graph response, not from
                            // the server reply; email may be empty.
                            newInfo.tokenForBusiness = tokenForBusiness;
                            newInfo.email = email;
                            newInfo.save();
                            //return data
                            listener.onSuccess(newInfo);
                        } else {
                            listener.onFail(new Error(object.optString("message")));
                        }
                    } else {
                        String mess = "";
                        if (object.has("message"))
                            mess = object.optString("message");

                        handleLogout();
                        Error error = new Error(mess);
                        listener.onFail(error);
                    }
                } else {
                    listener.onFail(new Error(object.optString("message")));
                }

            }

            @Override
            public void fail(Error error) {
                listener.onFail(error);
            }
        });
    }

    private void handleLogout() {
        // Either the saved user or the Facebook module may be absent, so each is null-checked and
        // logged out on its own.
        UserInfo userInfo = UserInfo.loadUserWithType(1);
        SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);

        if (userInfo != null)
            userInfo.logout();

        if (social != null)
            social.logout();
    }

}
