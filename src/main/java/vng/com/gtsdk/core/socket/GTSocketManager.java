/*
 * Owns two logging web sockets, one opened with the SDK client token and one with the Firebase
 * client token, and routes JSON log events to them. The constructor opens each socket only when
 * its token in gameInfo is non-empty. Either socket may stay null, and the matching send method
 * then drops the event. getInstance builds the shared instance lazily, init stops the sockets of
 * any existing instance before replacing it, and stop closes both.
 */
package vng.com.gtsdk.core.socket;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;

public class GTSocketManager {

    public static GTSocketManager instance;
    private GTWebSocket sdkSocket = null;
    private GTWebSocket firebaseSocket = null;

    public static GTSocketManager getInstance() {
        if (instance == null) {
            instance = new GTSocketManager();
        }
        return instance;
    }

    public GTSocketManager() {
        // Both set-up calls share one try, so if initSocketSDK throws, initSocketFirebase is
        // skipped. The error is only printed, and the manager is still created.
        try {
            initSocketSDK();
            initSocketFirebase();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike getInstance, this always builds a fresh manager, so it picks up changed tokens;
     * stopping first closes the old sockets instead of leaving them with the discarded instance.
     */
    public static void init(Context context) {
        if (instance != null) instance.stop();
        instance = new GTSocketManager();
    }

    private void initSocketSDK() throws KeyManagementException, NoSuchAlgorithmException {
        Log.d(GTWebSocket.TAB_SENDLOG, "initSocketSDK");
        if (!GTSDK.shared.gameInfo.clientToken.isEmpty()) {
            // The order mode, token, init, connect matters because init builds the request from
            // the mode and token.
            sdkSocket = new GTWebSocket();
            sdkSocket.setMode(GTWebSocket.Mode.SDK);
            sdkSocket.setToken(GTSDK.shared.gameInfo.clientToken);
            sdkSocket.init();
            sdkSocket.connect();
        } else {
            Log.d(GTWebSocket.TAB_SENDLOG, "ClientKey is empty,please check your key in GTSDK.json");
        }
    }

    private void initSocketFirebase() throws KeyManagementException, NoSuchAlgorithmException {
        Log.d(GTWebSocket.TAB_SENDLOG, "initSocketFirebase");
        if (!GTSDK.shared.gameInfo.googleFirebaseClientToken.isEmpty()) {
            firebaseSocket = new GTWebSocket();
            firebaseSocket.setMode(GTWebSocket.Mode.SDK_GOOGLE);
            firebaseSocket.setToken(GTSDK.shared.gameInfo.googleFirebaseClientToken);
            firebaseSocket.init();
            firebaseSocket.connect();
        } else {
            Log.d(GTWebSocket.TAB_SENDLOG, "FirebaseClientKey is empty,please check your key in GTSDK.json");
        }
    }

    /**
     * Does nothing when no SDK socket was created.
     */
    public void sendLogDPSDK(JSONObject jsonObject) {
        if (sdkSocket != null) {
            sdkSocket.sendMessage(jsonObject);
        }
    }

    public void sendLogDPFIREBASE(JSONObject jsonObject) {
        if (firebaseSocket != null) {
            firebaseSocket.sendMessage(jsonObject);
        }
    }

    public void stop() {
        Log.d(GTWebSocket.TAB_SENDLOG, "GTSocket :  onStop");
        if (firebaseSocket != null) {
            firebaseSocket.disconnect();
        }

        if (sdkSocket != null) {
            sdkSocket.disconnect();
        }
    }
}
