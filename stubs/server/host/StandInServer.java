// Stand-in for the SDK's servers (the root API with its "do=..." actions, the login API
// "/api/login/...", the wallet "*.php" pages, the payment IP check and the log websocket), which
// can't be reached here. One okhttp MockWebServer on this machine's loopback answers every
// endpoint the code calls with a well-formed reply built from the request. The answers of each
// area live in their own class (CoreApi, LoginApi, SocialApi, PaymentApi, WebApi, SocketApi).
package host;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

public final class StandInServer {
    /** The fixed loopback port that GTSDK.json points every server address at. */
    public static final int PORT = 18089;

    /** One request as the server saw it: its key, path and merged query/form/JSON parameters. */
    public static final class Call {
        public final String key;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Call(String key, String path, Map<String, String> params, String body) {
            this.key = key;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** Whether "sig" is the digest of the named parameters' values in this order, all present. */
        public boolean signed(String... names) {
            String[] values = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = param(names[i]);
                if (values[i] == null) return false;
            }
            return md5(values).equals(param("sig"));
        }
    }

    /** Builds the reply to one call. */
    public interface Answer {
        MockResponse answer(Call call) throws Exception;
    }

    private static MockWebServer server;
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static final Map<String, MockResponse> overrides = new ConcurrentHashMap<>();
    public static final List<Call> calls = new CopyOnWriteArrayList<>();

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls only forget what earlier runs recorded. */
    public static synchronized void start() throws IOException {
        reset();
        if (server != null) return;
        CoreApi.register();
        LoginApi.register();
        PaymentApi.register();
        WebApi.register();
        SocketApi.register();
        SocialApi.register();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandInServer.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
    }

    /** Forgets recorded calls and pending overrides. */
    public static void reset() {
        calls.clear();
        overrides.clear();
    }

    public static String url() {
        return "http://127.0.0.1:" + PORT;
    }

    /** Registers the answer for a key: "do=<action>" for the root API, else the request path. */
    public static void on(String key, Answer answer) {
        answers.put(key, answer);
    }

    /** The next call with this key gets the given reply instead of the usual answer. */
    public static void answerNext(String key, MockResponse response) {
        overrides.put(key, response);
    }

    /** The next call with this key gets {"returnCode": code, "message": message}. */
    public static void failNext(String key, int code, String message) {
        answerNext(key, json(new JSONObject(mapOf("returnCode", code, "message", message))));
    }

    /** Calls recorded so far with this key. */
    public static List<Call> callsTo(String key) {
        List<Call> list = new ArrayList<>();
        for (Call call : calls) {
            if (call.key.equals(key)) list.add(call);
        }
        return list;
    }

    public static MockResponse json(JSONObject object) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json")
                .setBody(object.toString());
    }

    public static MockResponse json(String text) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json")
                .setBody(text);
    }

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Lower-case hex MD5 of the values joined as they are (a null value counts as empty): the
     * digest the native stand-in signs with, which the answers check signatures against.
     */
    public static String md5(String... values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (value != null) joined.append(value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static MockResponse dispatch(RecordedRequest request) {
        try {
            HttpUrl url = request.getRequestUrl();
            String body = request.getBody().readUtf8();
            Map<String, String> params = new LinkedHashMap<>();
            for (String name : url.queryParameterNames()) {
                params.put(name, url.queryParameter(name));
            }
            String type = request.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            } else if (type != null && type.startsWith("application/json") && body.startsWith("{")) {
                JSONObject object = new JSONObject(body);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    params.put(name, object.optString(name));
                }
            }
            String path = url.encodedPath();
            String key = params.containsKey("do") && (path.equals("/") || path.isEmpty())
                    ? "do=" + params.get("do") : path;
            Call call = new Call(key, path, params, body);
            calls.add(call);

            MockResponse override = overrides.remove(key);
            if (override != null) return override;
            Answer answer = answers.get(key);
            if (answer == null) {
                return new MockResponse().setResponseCode(404).setBody("no stand-in answer for " + key);
            }
            return answer.answer(call);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }
}
