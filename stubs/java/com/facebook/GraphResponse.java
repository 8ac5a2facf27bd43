// Stand-in for the Facebook Android SDK's GraphResponse (not available here): the answer of a
// GraphRequest, either the JSON the Graph gave (HTTP 200) or an error (see GraphRequest).
package com.facebook;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GraphResponse {
    private final HttpURLConnection connection;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(HttpURLConnection connection, JSONObject jsonObject, FacebookRequestError error) {
        this.connection = connection;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The request's connection; its response code is 200 for an answer, 400 for an error. */
    public HttpURLConnection getConnection() {
        return connection;
    }

    /** The answer, or null for an error response. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The error, or null when the Graph answered. */
    public FacebookRequestError getError() {
        return error;
    }
}
