// Stand-in for the Facebook Android SDK's GraphRequest (not available here): no Graph server can be
// reached, so a request completes (on the main thread, as the SDK's do) with an error response,
// unless it has a valid token and a test's own call set the JSON the Graph answers for its path
// (setGraphResponse); then that JSON is answered, narrowed to the "fields" parameter when given,
// and a list ("data") answer to the page the "offset" and "limit" parameters ask for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final Map<String, String> graphResponses = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /** A request for the signed-in user ("me"); the callback gets the user object, null on error. */
    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Test hook: the JSON text the Graph answers for graphPath (e.g. "me", "me/friends");
     * null removes it, so requests for that path fail again.
     */
    public static void setGraphResponse(String graphPath, String json) {
        if (json == null) {
            graphResponses.remove(graphPath);
        } else {
            graphResponses.put(graphPath, json);
        }
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the request and delivers the response to the callback on the main thread. */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        try {
            if (accessToken == null || accessToken.isExpired()) {
                return error("An active access token is required to request '" + graphPath + "'.");
            }
            String json = graphResponses.get(graphPath);
            if (json == null) {
                return error("The Graph gave no answer for '" + graphPath + "'.");
            }
            String fields = parameters == null ? null : parameters.getString("fields");
            JSONObject object = page(select(new JSONObject(json), fields));
            return new GraphResponse(connection(HttpURLConnection.HTTP_OK), object, null);
        } catch (JSONException e) {
            return error("The Graph answer for '" + graphPath + "' is not JSON: " + e.getMessage());
        }
    }

    private GraphResponse error(String message) {
        return new GraphResponse(connection(HttpURLConnection.HTTP_BAD_REQUEST), null, new FacebookRequestError(message));
    }

    /**
     * Keeps only the requested fields of an object, or of each item of a list ("data") answer.
     */
    private static JSONObject select(JSONObject object, String fields) throws JSONException {
        if (fields == null) {
            return object;
        }
        JSONArray data = object.optJSONArray("data");
        if (data != null) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                items.put(select(data.getJSONObject(i), fields));
            }
            JSONObject list = new JSONObject(object.toString());
            list.put("data", items);
            return list;
        }
        // Only the asked fields are kept, unlike the Graph, which adds the object's id to every
        // answer.
        JSONObject result = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (object.has(field)) {
                result.put(field, object.get(field));
            }
        }
        return result;
    }

    /** Keeps the items of a list answer from "offset" (0 when absent), at most "limit" of them. */
    private JSONObject page(JSONObject object) throws JSONException {
        // A "paging" entry in the set JSON passes through unchanged; the Graph answers its own
        // paging links for each page.
        JSONArray data = object.optJSONArray("data");
        if (data == null || parameters == null) {
            return object;
        }
        int offset = Integer.parseInt(parameters.getString("offset", "0"));
        int limit = Integer.parseInt(parameters.getString("limit", String.valueOf(data.length())));
        JSONArray items = new JSONArray();
        for (int i = offset; i < data.length() && items.length() < limit; i++) {
            items.put(data.get(i));
        }
        object.put("data", items);
        return object;
    }

    /** A connection that reports the given response code; nothing is sent. */
    private HttpURLConnection connection(final int code) {
        URL url;
        try {
            url = new URL("https://graph.facebook.com/" + graphPath);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        return new HttpURLConnection(url) {
            {
                responseCode = code;
            }

            @Override
            public int getResponseCode() {
                return responseCode;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
