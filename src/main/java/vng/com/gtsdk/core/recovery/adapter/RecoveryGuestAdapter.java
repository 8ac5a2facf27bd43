/*
 * Sends a guest-account recovery request built from an email and password and, on success, turns
 * the reply into a saved UserInfo that is handed to the caller's LoginListener. recovery shows the
 * hub and posts the form to the user server's recoverGuestEmail endpoint. The RequestListener
 * callbacks hide the hub again on every outcome. The listener is only called after the player taps
 * OK on the success alert, and GTSDK is closed right after that.
 */
package vng.com.gtsdk.core.recovery.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class RecoveryGuestAdapter {

    public void recovery(String email,String pass,final LoginListener listener){
        GTSDK.shared.showHub();
        String passmd5 = Utils.md5(pass);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        HashMap<String,String> params = new HashMap<>();
        params.put("password",passmd5);
        params.put("email",email);
        params.put("timestamp",timestamp);
        // The signature is built from gameID, email, the password after Utils.md5 and the
        // timestamp, in that order, so these four must match the values put in the map.
        params.put("sig",AI.jdwp(new String[]{gameID,email,passmd5,timestamp}));
        params.put("gameID",gameID);
        params.put("ver",AI.prt("1.2.3"));
        String URL = Utils.getUserURL()+"/api/login/recoverGuestEmail";
        Request.post(URL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                try{
                    int returnCode = object.getInt("returnCode");
                    // Only returnCode 1 counts as success; any other code shows the server's
                    // message field, and the listener is not called.
                    if(returnCode==1){
                        JSONObject data = object.getJSONObject("data");
                        final String userID = data.getString("userID");
                        String accountName = data.getString("accountName");
                        String sessionID = data.getString("sessionID");
                        final UserInfo userInfo = new UserInfo();
                        // A recovered guest is stored as login type 5 with map set. save() runs
                        // before the alert, so the record is written even if the player never taps
                        // OK.
                        userInfo.type = 5;
                        userInfo.displayName = accountName;
                        userInfo.userId = userID;
                        userInfo.sessionId = sessionID;
                        userInfo.lastupdateSession = System.currentTimeMillis();
                        userInfo.email = data.optString("email");
                        userInfo.map = true;
                        userInfo.save();
                        Utils.showAlert(Utils.getString(R.string.mess_recovert_successfull), R.string.button_ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                // The ID passed on is cut at its first hyphen, so "123-abc"
                                // becomes "123"; save() has already run with the full ID.
                                userInfo.userId = userInfo.userId.split("-")[0];
                                listener.onSuccess(userInfo);
                                GTSDK.shared.close();
                            }
                        });

                    }else{
                        String mess = object.getString("message");
                        Utils.showAlert(mess);
                    }
                    GTSDK.shared.hideHud();
                }catch (Exception e){
                    GTSDK.shared.hideHud();
                    Utils.throwException(e);
                }
            }

            @Override
            public void fail(Error error) {
                // A request failure shows the error message with an OK button that does nothing
                // more, and the LoginListener is never told.
                Utils.showAlert(error.getMessage(), R.string.button_ok, new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                    }
                });
                GTSDK.shared.hideHud();
            }
        });
    }
}
