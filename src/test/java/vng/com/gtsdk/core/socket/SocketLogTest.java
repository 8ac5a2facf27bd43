package vng.com.gtsdk.core.socket;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import host.GameTestRunner;
import host.Host;
import host.SocketApi;
import host.StandInServer;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.analytic.GTAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class SocketLogTest {
    private ActivityController<Activity> game;

    @Before
    public void setUp() throws Exception {
        Host.server();
        // SocketApi keeps connections across tests until they are forgotten.
        SocketApi.forget();
        // Both singletons are cleared so INIT builds fresh ones, each opening its own sockets.
        GTSocketManager.instance = null;
        GTAnalytics.instance = null;
        // The Firebase events are checked by index from 0.
        FirebaseAnalytics.getLoggedEvents().clear();
        Host.grantStorage();
        Host.processLifecycle();
        game = Robolectric.buildActivity(Activity.class).setup();
        GTSDK.INIT(game.get(), new ArrayList<String>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        Host.controller(Host.next(game.get(), PermissionActivity.class)).pause().stop().destroy();
        // INIT opens both sockets, and the process lifecycle's ON_START opens them again.
        Host.waitFor(() -> opened(SocketApi.SDK) == 2 && opened(SocketApi.FIREBASE) == 2);
    }

    private static int opened(String path) {
        return SocketApi.connections(path).size();
    }

    private static boolean allClosed(String path) {
        // With no connection, this returns true.
        for (SocketApi.Connection connection : SocketApi.connections(path)) {
            if (!connection.closed) return false;
        }
        return true;
    }

    private static List<JSONObject> received(String path, int count) throws Exception {
        // This waits for at least count messages; the list may hold more.
        Host.waitFor(() -> SocketApi.received(path).size() >= count);
        return SocketApi.received(path);
    }

    @Test
    public void sendLogGoesToTheSdkSocketWithTheDeviceAndGameFields() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("action", "open_shop");
        GTSDK.sendLog(data);

        JSONObject log = received(SocketApi.SDK, 1).get(0);
        assertEquals("open_shop", log.getString("action"));
        assertEquals("alglobal", log.getString("GameID"));
        assertEquals("Android", log.getString("Platform"));
        assertEquals(GTSDK.getVersion(), log.getString("sdk_version"));
        assertTrue(log.getString("EventTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The second SDK connection carries the game's client token.
        assertEquals(GTSDK.shared.gameInfo.clientToken, SocketApi.connections(SocketApi.SDK).get(1).token);
    }

    @Test
    public void analyticsEventsGoToFirebaseAndAsJsonToTheFirebaseSocket() throws Exception {
        GTAnalytics analytics = GTAnalytics.sendEvent(game.get());
        analytics.joinGroup(new Bundle());
        analytics.login(new Bundle());
        analytics.tutorialBegin(new Bundle());
        analytics.tutorialComplete(new Bundle());
        analytics.levelUp(new Bundle());
        analytics.spendVirtualCurrency(new Bundle());
        analytics.earnVirtualCurrency(new Bundle());
        // An event with an empty name is sent nowhere, which is why names has eight entries for
        // nine calls.
        analytics.customEvent("", new Bundle());
        Bundle params = new Bundle();
        params.putString("boss", "dragon");
        analytics.customEvent("boss_won", params);

        String[] names = {"join_group", "login", "tutorial_begin", "tutorial_complete", "level_up",
                "spend_virtual_currency", "earn_virtual_currency", "boss_won"};
        List<JSONObject> sent = received(SocketApi.FIREBASE, names.length);
        assertEquals(names.length, sent.size());
        assertEquals(names.length, FirebaseAnalytics.getLoggedEvents().size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], FirebaseAnalytics.getLoggedEvents().get(i).name);
            assertEquals(names[i], sent.get(i).getString("EventType"));
        }
        // Index 7 is boss_won. Its bundle values are copied into the JSON beside the game fields.
        assertEquals("dragon", sent.get(7).getString("boss"));
        assertEquals("alglobal", sent.get(7).getString("GameID"));
        // The Firebase socket uses its own token, not clientToken.
        assertEquals(GTSDK.shared.gameInfo.googleFirebaseClientToken, SocketApi.connections(SocketApi.FIREBASE).get(1).token);
    }

    @Test
    public void backgroundClosesEverySocketAndForegroundOpensThemAgain() throws Exception {
        game.pause().stop();
        // Lifecycle work queued on the paused main looper runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor(() -> allClosed(SocketApi.SDK) && allClosed(SocketApi.FIREBASE));

        // Forgotten so that only connections opened by start are counted. That is one each,
        // because INIT is not called again.
        SocketApi.forget();
        game.start();
        Host.waitFor(() -> opened(SocketApi.SDK) == 1 && opened(SocketApi.FIREBASE) == 1);
        assertFalse(allClosed(SocketApi.SDK));
        assertFalse(allClosed(SocketApi.FIREBASE));
    }

    @Test
    public void logsSentWhileTheSocketOpensShareIt() throws Exception {
        // A log server slow to accept: every log is sent before its first message.
        List<String> received = new CopyOnWriteArrayList<>();
        AtomicInteger opened = new AtomicInteger();
        // The 300 ms header delay keeps the socket opening while the three logs are sent.
        StandInServer.on("/slow/v1.1", call -> new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                .withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        opened.incrementAndGet();
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        received.add(text);
                    }
                }));
        GTWebSocket socket = new GTWebSocket();
        socket.setMode("/slow");
        socket.init();
        socket.connect();
        for (int i = 0; i < 3; i++) socket.sendMessage(new JSONObject().put("step", i));
        Host.waitFor(() -> received.size() == 3);
        // This gives a second connection time to open before the count is checked.
        Thread.sleep(100);
        assertEquals(1, opened.get());
        socket.disconnect();
    }

    @Test
    public void anEmptyTokenOpensNoSocket() throws Exception {
        // An empty clientToken keeps the SDK socket shut. The Firebase socket, which has its own
        // token, still opens.
        GTSDK.shared.gameInfo.clientToken = "";
        // Forgotten so the counts reflect only the init below.
        SocketApi.forget();
        GTSocketManager.init(game.get());
        GTSDK.sendLog(new HashMap<String, String>());
        GTAnalytics.sendEvent(game.get()).levelUp(new Bundle());

        // Waiting for the Firebase message also gives the SDK socket time to open, if it were
        // going to.
        received(SocketApi.FIREBASE, 1);
        assertEquals(0, opened(SocketApi.SDK));
    }
}
