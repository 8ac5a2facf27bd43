/*
 * Sends a password recovery request for an email and reports the result. submit shows the hub,
 * builds signed parameters and posts them to the user service. Each outcome path shows an alert
 * and hides the hub. Only a returnCode of 1 offers an OK button that closes the recovery screen.
 */
package vng.com.gtsdk.core.forgot.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class ForgotPasswordAdapter {
    public void submit(final String email) {
        GTSDK.shared.showHub();

        String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        // The signature covers gameID, email and timestamp in this order, and the same timestamp
        // string is also sent as its own parameter.
        String sig = AI.jdwp(new String[] {gameID, email, timestamp});
        String version = Defines.REQUEST_PARAM_VER;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        // The version is passed through the native AI.prt before it is sent, not sent as the raw
        // constant.
        params.put("ver", AI.prt(version));

        String sessionURL = Utils.getUserURL() + "/api/login/forgetPassword";
        Request.post(sessionURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                try {
                    int returnCode = object.getInt(Defines.FIELD_RETURN_CODE);
                    // Any return code other than 1 is treated as a failure, and the alert text
                    // comes from the response's message field.
                    if(returnCode == 1) {
                        String mess = Utils.getString(R.string.mess_send_email, email);
                        Utils.showAlert(mess, R.string.button_ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                GTSDK.shared.dismissController();
                            }
                        });
                    }
                    else  {
                        String mess = object.getString(Defines.FIELD_MESS);
                        Utils.showAlert(mess);
                    }

                    // If reading the response throws, the catch below hides the hub.
                    GTSDK.shared.hideHud();
                }
                catch (Exception ex) {
                    // Hides the hub first so it is not left showing if throwException passes the
                    // error on.
                    GTSDK.shared.hideHud();
                    Utils.throwException(ex);
                }
            }

            @Override
            public void fail(Error error) {
                // A network failure shows the error's message and hides the hub; there is no
                // retry.
                Utils.showAlert(error.getMessage());

                GTSDK.shared.hideHud();
            }
        });
    }
}
