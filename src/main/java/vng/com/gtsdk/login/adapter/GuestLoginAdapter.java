/*
 * Creates and refreshes guest game accounts tied to the device, with no social login. create posts
 * a createUser call signed over the game ID, device ID and timestamp and saves a new UserInfo of
 * type 5 built from the reply. updateSession refreshes the session of a saved guest UserInfo
 * through createGameSession and saves the updated fields. Both treat only returnCode 1 with a
 * "data" object as success and report every result through the inherited listener field.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class GuestLoginAdapter extends LoginAdapter {

    @Override
    public void create(final LoginListener listener) {

        super.create(listener);

        final String gameID = GTSDK.shared.gameInfo.gameID;
        final String deviceID = Utils.getDeviceID();
        final String timestamp = Utils.getTimeStamp();
        // The guest is identified by device ID alone, so it is both signed and sent; the signed
        // order is gameID, deviceID, timestamp.
        String sig = AI.jdwp(new String[]{gameID, deviceID, timestamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceID", deviceID);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("ver", AI.prt("1.2.3"));

        String createURL = Utils.getUserURL() + "/api/login/createUser/guest";

        Request.post(createURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {

                if (object.has("returnCode")) {
                    String sReturnCode = object.optString("returnCode");
                    // returnCode is parsed as a double and truncated, so "1" and "1.0" both count
                    // as success.
                    int returnCode = (int) Double.parseDouble(sReturnCode);
                    if (returnCode == 1) {

                        if (object.has("data")) {

                            UserInfo newInfo = new UserInfo();
                            JSONObject data = object.optJSONObject("data");

                            // Only keys present in data are copied; a reply without accountName
                            // leaves displayName unset.
                            if (data.has("userID"))

                                newInfo.userId = data.optString("userID");

                            if (data.has("sessionID"))
                                newInfo.sessionId = data.optString("sessionID");

                            if (data.has("map")) {
                                String bMap = data.optString("map");
                                // True only for the text "true" in any letter case; anything else,
                                // such as "1", is false.
                                newInfo.map = Boolean.parseBoolean(bMap);
                            }

                            if (data.has("accountName")) {

                                newInfo.displayName = data.optString("accountName");

                            }

                            if (data.has("extInfo")) {
                                JSONObject extInfo = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(extInfo);
                            }

                            // Type 5 marks the record as a guest, alongside 1 for Facebook and 3
                            // for Google in the other adapters.
                            newInfo.type = 5;

                            newInfo.lastupdateSession = System.currentTimeMillis();
                            newInfo.save();
                            //return data
                            GuestLoginAdapter.this.listener.onSuccess(newInfo);
                        } else {
                            GuestLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
                        }
                    } else {
                        // mess falls back to an empty string when the server sends no message.
                        String mess = "";
                        if (object.has("message"))
                            mess = object.optString("message");

                        Error error = new Error(mess);
                        GuestLoginAdapter.this.listener.onFail(error);
                    }
                } else {
                    GuestLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
                }

            }

            @Override
            public void fail(Error error) {
                GuestLoginAdapter.this.listener.onFail(error);
            }
        });

    }


    @Override
    public void updateSession(final UserInfo info, final LoginListener listener) {
        super.updateSession(info, listener);

        final String gameID = GTSDK.shared.gameInfo.gameID;
        String userId = info.userId;
        String zaloAppId = "1";
        String timeStamp = Utils.getTimeStamp();
        // The guest refresh signs no oauth code: only gameID, user ID, the fixed appID "1" and
        // timestamp, in that order. deviceID is sent but is not part of the signature.
        String sig = AI.jdwp(new String[]{gameID, userId, zaloAppId, timeStamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceID", Utils.getDeviceID());
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("userID", userId);
        params.put("appID", zaloAppId);
        params.put("ver", AI.prt("1.2.3"));

        String sessionURL = Utils.getUserURL() + "/api/login/createGameSession/guest";

        Request.post(sessionURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                // A missing returnCode, or success without "data", is reported as a failure. The
                // message is empty when the server sends none.
                if (object.has("returnCode")) {
                    String sReturnCode = object.optString("returnCode");
                    int returnCode = (int) Double.parseDouble(sReturnCode);

                    if (returnCode == 1) //Success
                    {

                        if (object.has("data")) {
                            JSONObject data = object.optJSONObject("data");

                            // Present keys overwrite the saved values; absent ones keep what the
                            // record already had.
                            if (data.has("userID"))
                                info.userId = data.optString("userID");

                            if (data.has("sessionID"))
                                info.sessionId = data.optString("sessionID");

                            if (data.has("map")) {
                                String bMap = data.optString("map");
                                info.map = Boolean.parseBoolean(bMap);
                            }

                            // Stamped before save so the stored record keeps the refresh time.
                            info.lastupdateSession = System.currentTimeMillis();
                            if (data.has("extInfo")) {
                                JSONObject extInfo = data.optJSONObject("extInfo");
                                ExtManager.shared.setInfo(extInfo);
                            }

                            info.save();
                            //return data
                            GuestLoginAdapter.this.listener.onSuccess(info);
                        } else {
                            GuestLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
                        }
                    } else {
                        String mess = "";
                        if (object.has("message"))
                            mess = object.optString("message");

                        GuestLoginAdapter.this.listener.onFail(new Error(mess));
                    }
                } else {
                    // This branch checks for message explicitly while create uses optString
                    // directly; both yield an empty string when it is absent.
                    String mess = "";
                    if (object.has("message"))
                        mess = object.optString("message");

                    Error error = new Error(mess);
                    GuestLoginAdapter.this.listener.onFail(error);
                }
            }

            @Override
            public void fail(Error error) {
                GuestLoginAdapter.this.listener.onFail(error);
            }

        });

    }
}
