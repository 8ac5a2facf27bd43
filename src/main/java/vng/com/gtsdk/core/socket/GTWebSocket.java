/*
 * Wraps one OkHttp web socket that streams JSON log events, stamping each event with device, game,
 * user and a server-aligned event time. Callers set the mode and token, call init to build the
 * request, then call connect to open it. sendMessage reopens the socket through reConnect when
 * both state flags are false. The first text message from the server is read as a timestamp that
 * anchors the event clock. A close or failure of the current socket clears the flags and that
 * anchor through disconnect.
 */
package vng.com.gtsdk.core.socket;

import android.os.Build;
import android.support.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class GTWebSocket extends WebSocketListener {

    private final String baseWSS = GTSDK.shared.gameInfo.socketURL != null ? GTSDK.shared.gameInfo.socketURL : "wss://ingest.example";
    public static final String TAB_SENDLOG = "GTSDK_Socket";
    /**
     * volatile so the OkHttp callback threads see the socket that connect or reConnect last
     * installed when they compare against it.
     */
    private volatile WebSocket webSocket;
    private Request request = null;
    /**
     * Set once the first server message arrives; only that message is read for the server clock.
     */
    private boolean isConnect = false;
    // A socket is open or opening: messages go to it and queue until it is open.
    private boolean isOpen = false;
    private String mode = GTWebSocket.Mode.SDK;
    private String token = "";
    /**
     * timeStart is the local time at which serverTime, the server's timestamp, was received; both
     * are 0 until then.
     */
    private long timeStart = 0;
    private long serverTime = 0;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void init() {
        // The URL is the base plus the mode path and a version suffix, so base B with Mode.SDK
        // gives B/sdk/v1.1. The token is sent as the authorization header.
        String url = baseWSS + this.mode + "/v1.1";
        request = new Request.Builder()
                .addHeader("connection", "Upgrade")
                .addHeader("upgrade", "websocket")
                .addHeader("authorization", token)
                .url(url)
                .build();
    }

    public boolean connect() throws NoSuchAlgorithmException, KeyManagementException {
        // Returns false without opening anything when init has not built the request yet.
        if (request != null) {
            OkHttpClient connection = null;
            // Below Lollipop the client is built with TLSSocketFactory and the platform trust
            // manager; newer versions use a default client.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                connection = new OkHttpClient
                        .Builder()
                        .sslSocketFactory(new TLSSocketFactory(), defaultTrustManager())
                        .build();
            } else {
                connection = new OkHttpClient();
            }
            webSocket = connection.newWebSocket(request, this);
            // isOpen is set as soon as the socket is requested, before the handshake finishes, so
            // sends right after connect go to this socket.
            isOpen = true;
            connection.dispatcher().executorService().shutdown();
            return true;
        }
        return false;
    }

    public void reConnect() throws NoSuchAlgorithmException, KeyManagementException {
        // Builds a new client and socket from the stored request and replaces webSocket. init must
        // have run first, because the request is reused here without a check.
        OkHttpClient connection = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            connection = new OkHttpClient
                    .Builder()
                    .sslSocketFactory(new TLSSocketFactory(), defaultTrustManager())
                    .build();
        } else {
            connection = new OkHttpClient();
        }
        webSocket = connection.newWebSocket(request, this);
        isOpen = true;
    }

    // Platform default trust manager, paired with the TLS socket factory on old Android versions
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the platform's default trust
            // store.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (KeyStoreException e) {
            // The key store error is wrapped so callers only deal with the two declared exception
            // types.
            throw new KeyManagementException(e);
        }
        throw new KeyManagementException("No X509TrustManager available");
    }

    public void disconnect() {
        // Clearing both flags makes the next sendMessage go through reConnect. Zeroing the clock
        // anchor makes event times fall back to the local clock until a new first message arrives.
        isConnect = false;
        isOpen = false;
        serverTime = 0;
        timeStart = 0;
        if (webSocket != null) {
            // 1000 is the normal-closure status code.
            webSocket.close(1000, "network error");
        }

    }

    public void sendMessage(JSONObject jsonObject) {
        String model = Build.BRAND + "-" + Build.MODEL;
        long currImeMilis = System.currentTimeMillis();
        // Event time is the server time plus the time passed locally since it was received. For
        // example, serverTime 5000000 received at local 1000 and sent at local 4000 gives 5003000.
        // Before any server timestamp both values are 0, so this is just the local clock.
        long diffTime = currImeMilis - timeStart;
        long realTime = serverTime + diffTime;
        String strDate = Utils.getDateString(realTime);
        try {
            // Fields are written into the caller's own object, so it comes back changed, and any
            // existing keys with these names are overwritten.
            jsonObject.put("EventTime", strDate);
            jsonObject.put("GameID", GTSDK.shared.gameInfo.gameID);
            jsonObject.put("Platform", "Android");
            jsonObject.put("OsVersion", Build.VERSION.RELEASE);
            jsonObject.put("DeviceModel", model);
            jsonObject.put("IPClient", Utils.getIpAddress(Utils.getActivity()));
            jsonObject.put("NetworkType", Utils.getNetworkType(Utils.getActivity()));
            jsonObject.put("Advertising_ID", Utils.getAdID());
            jsonObject.put("AppsflyerID", AppsFlyerLib.getInstance().getAppsFlyerUID(Utils.getActivity()));
            jsonObject.put("game_version", GTSDK.shared.gameInfo.gameVersion);
            jsonObject.put("sdk_version", GTSDK.getVersion());
            jsonObject.put("device_token", Utils.loadDeviceToken());
            jsonObject.put("firebase_id", Utils.getFirebaseID());
            // User fields are added only while a user is logged in.
            if (GTSDK.currentUserInfo() != null) {
                jsonObject.put("gt_user_id", GTSDK.currentUserInfo().userId);
                jsonObject.put("gt_user_type", GTSDK.currentUserInfo().getLoginType());
            }
            Log.d("TAB_SENDLOG", jsonObject.toString());
            if (webSocket != null) {
                // Either flag means the socket is usable or still opening. With both false, the
                // socket was closed, so it is replaced before sending.
                if (isConnect || isOpen) {
                    webSocket.send(jsonObject.toString());
                } else {
                    reConnect();
                    webSocket.send(jsonObject.toString());
                }
            } else {
                // webSocket is null only when connect never created a socket, and the event is
                // then dropped.
                Log.d(TAB_SENDLOG, "webSocketNull");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAB_SENDLOG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d(TAB_SENDLOG, "Connection : " + response.message());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Only the first message after a disconnect is read as the server clock. isConnect is set
        // before parsing, so a first message without a timestamp still ends the check, and later
        // messages are only logged.
        if (!isConnect) {
            try {
                isConnect = true;
                JSONObject jsonObject = new JSONObject(text);
                String serverCurrentTime = jsonObject.getString("timestamp");
                serverTime = Long.parseLong(serverCurrentTime);
                timeStart = System.currentTimeMillis();
            } catch (JSONException e) {
                Log.d(TAB_SENDLOG, "Received message dont have format with timestamp : " + text);
            }
        }
        Log.d(TAB_SENDLOG, "Received message : " + text);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAB_SENDLOG, "onClosed connection");
        // A socket that reConnect has already replaced leaves the current one alone.
        if (webSocket == this.webSocket) disconnect();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
        Log.d(TAB_SENDLOG, "onFailure");
        // Failures are handled like closes, so the next send on this socket reconnects.
        if (webSocket == this.webSocket) disconnect();

    }

    /**
     * Path segments that init appends to the base URL to pick the endpoint.
     */
    public static final class Mode {
        public static final String SDK = "/sdk";
        public static final String SDK_GOOGLE = "/sdk-google";

    }
}
