/*
 * Sends the guest-to-email binding request for the current user. The password is MD5-hashed first.
 * The value AI.jdwp returns over the game ID, user ID, email, hashed password and timestamp, in
 * that order, is posted as sig alongside those same fields to mapGuestEmail. The listener receives
 * the result.
 */
package vng.com.gtsdk.core.protect.adapter;

import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class ProtectGuestAdapter {
    public void mappingGuest(String email, String pass, RequestListener listener) {
        // The user ID comes from the current session, not from any caller argument.
        String userID = UserInfo.currentUser().userId;
        // Reassigning pass means only the hash is used below, in both the sig input and the
        // params.
        pass = Utils.md5(pass);

        String timeStamp = Utils.getTimeStamp();
        String gameID = GTSDK.shared.gameInfo.gameID;
        String sig = AI.jdwp(new String[] {gameID, userID, email, pass, timeStamp});

        HashMap<String, String> params = new HashMap<>();
        params.put("password", pass);
        params.put("email", email);
        params.put("userID", userID);
        params.put("timestamp", timeStamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("ver", AI.prt("1.2.3"));

        String url = Utils.getUserURL() + "/api/login/mapGuestEmail";
        Request.post(url, params, listener);
    }
}
