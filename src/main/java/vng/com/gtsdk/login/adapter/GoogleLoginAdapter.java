/*
 * Logs a player in through Google and turns that into a game account and session on the user
 * server. create runs the Google login; on success requestCreateUser reads the user ID, oauth
 * code, name and email kept by the Google module in gInfo, posts a signed createUser call and
 * saves a new UserInfo of type 3. updateSession posts a signed createGameSession call for a saved
 * UserInfo and saves the fields returned. Both calls count only returnCode 1 with a "data" object
 * as success and report through the inherited listener field.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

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
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;

public class GoogleLoginAdapter extends LoginAdapter {

    @Override
    public void create(final LoginListener listener) {
        super.create(listener);

        // The module is found by the name "Google" and cast; without it the login never starts and
        // Utils.throwException is called instead.
        GTGoogleSocial GS = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
        if (GS != null) {
            GS.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(HashMap<String, Object> result) {
                    // Nothing from result is passed along: requestCreateUser reads the Google
                    // account details back from the module.
                    requestCreateUser();
                }

                @Override
                public void onFail(String message) {
                    // The hud is hidden here only on the Google-side failure and cancel paths;
                    // cancel is reported with mess_cancel_login filled with "Google".
                    GTSDK.shared.hideHud();
                    GoogleLoginAdapter.this.listener.onFail(new Error(message));
                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();
                    String message = Utils.getString(R.string.mess_cancel_login,"Google");
                    GoogleLoginAdapter.this.listener.onFail(new Error(message));
                }
            });

        } else {
            Utils.throwException(new Exception("Google module not found."));
        }
    }

    @Override
    public void updateSession(final UserInfo info, final LoginListener listener) {
        super.updateSession(info, listener);

        final String userID = info.userId;
        final String oauthCode = info.oauthen;
        final String gameID = GTSDK.shared.gameInfo.gameID;
        final String zaloApp = "1";
        final String timestamp = Utils.getTimeStamp();
        // sig covers gameID, userID, the saved oauth code, the fixed appID "1" and timestamp, in
        // that order, the same order as the Facebook session call.
        final String sig = AI.jdwp(new String[]{gameID, userID, oauthCode, zaloApp, timestamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", userID);
        params.put("oauthCode", oauthCode);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("appID", zaloApp);
        params.put("ver", AI.prt("1.2.3"));

        String updateSession = Utils.getUserURL() + "/api/login/createGameSession/google";

        Request.post(updateSession, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                if (object.has("returnCode")) {
                    String sReturnCode = object.optString("returnCode");
                    int returnCode = (int) Double.parseDouble(sReturnCode);

                    // returnCode is truncated after double parsing, so "1.0" counts as success.
                    // Success without "data", or no returnCode at all, is reported as a failure.
                    if (returnCode == 1) //success
                    {

                        if (object.has("data")) {
                            JSONObject data = object.optJSONObject("data");

                            // Only keys present in data replace the stored values; data with
                            // sessionID but no userID keeps the old userId.
                            if (data.has("userID"))
                                info.userId = data.optString("userID");

                            if (data.has("sessionID"))
                                info.sessionId = data.optString("sessionID");

                            if (data.has("map")) {
                                String bMap = data.optString("map");
                                // parseBoolean gives true only for "true", ignoring case; other
                                // text gives false.
                                info.map = Boolean.parseBoolean(bMap);

                            }
                            info.lastupdateSession = System.currentTimeMillis();
                            if (data.has("extInfo")) {
                                JSONObject extInfo = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(extInfo);
                            }

                            info.save();
                            //return data
                            GoogleLoginAdapter.this.listener.onSuccess(info);
                        } else {
                            GoogleLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
                        }
                    } else {
                        // A rejected refresh just reports the server message, or an empty one when
                        // none is sent; unlike the Facebook adapter, nothing is logged out.
                        String mess = "";
                        if (object.has("message"))
                            mess = object.optString("message");

                        Error error = new Error(mess);
                        GoogleLoginAdapter.this.listener.onFail(error);
                    }
                } else {
                    GoogleLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
                }
            }

            @Override
            public void fail(Error error) {
                GoogleLoginAdapter.this.listener.onFail(error);
            }

        });
    }

    private void requestCreateUser() {

        GTGoogleSocial GS = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
        // gInfo is read from the module right after the Google login success callback, the only
        // caller of this method.
        GTGoogleSocial.GoogleUserInfo info = GS.gInfo;

        final String userID = info.userID;
        final String oauthCode = info.oauthCode;

        String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        // Unlike the session call, this signature has no appID: gameID, Google user ID, oauth code
        // and timestamp.
        String sig = AI.jdwp(new String[]{gameID, userID, oauthCode, timestamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceID", Utils.getDeviceID());
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("socialID", userID);
        params.put("oauthCode", oauthCode);
        params.put("ver", AI.prt("1.2.3"));

        String createURL = Utils.getUserURL() + "/api/login/createUser/google";
        Request.post(createURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {

                if (object.has("returnCode")) {
                    String sReturnCode = object.optString("returnCode");
                    int returnCode = (int) Double.parseDouble(sReturnCode);
                    if (returnCode == 1) {

                        if (object.has("data")) {
                            // Fresh record of type 3; oauthen and socialId come from the Google
                            // data so updateSession can send them back, while userId comes from
                            // the server when data has it.
                            UserInfo newInfo = new UserInfo();

                            JSONObject data = object.optJSONObject("data");
                            if (data.has("userID"))

                                newInfo.userId = data.optString("userID");

                            if (data.has("sessionID"))
                                newInfo.sessionId = data.optString("sessionID");

                            newInfo.oauthen = oauthCode;
                            newInfo.socialId = userID;
                            // Display name and email come from gInfo, not from the server reply.
                            newInfo.displayName = info.fullName;
                            if (data.has("extInfo")) {
                                JSONObject extInfo = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(extInfo);
                            }
                            newInfo.type = 3;

                            newInfo.lastupdateSession = System.currentTimeMillis();
                            newInfo.email = info.email;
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
}
