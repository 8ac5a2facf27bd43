/*
 * Performs one blocking HTTP GET or POST on an AsyncTask background thread and hands the parsed
 * JSON object to a RequestListener. The params are URL-encoded into a query string, which is
 * appended to the URL for GET and written as the body for POST. A 200 response is read in full and
 * parsed. A parse error reports a wrong-format message, and a non-200 code or any exception
 * reports a connection-error message. The listener is called from doInBackground, so it runs on
 * the worker thread.
 */
package vng.com.gtsdk.core.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class RequestTask extends AsyncTask<String, Void, Void> {

    public enum GTRequestMethod {
        GET,
        POST
    }

    private RequestListener listener;
    private Map<String, String> params;
    private GTRequestMethod method;
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Java always supports UTF-8, so the catch only wraps the checked exception.
     */
    private static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * A null map returns null, meaning no query. An empty map returns "". For {a:"1", b:"x y"} the
     * result is "a=1&b=x+y", in the map's iteration order. A null key or value throws, which ends
     * up in the connection-error branch.
     */
    private static String generateQuery(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            stringBuilder.append(String.format("%s=%s", urlEncodeUTF8(key), urlEncodeUTF8(value)));
        }
        return stringBuilder.toString();
    }

    /**
     * listener must be non-null because every outcome calls it without a check.
     */
    public RequestTask(GTRequestMethod method, Map<String, String> params, RequestListener listener) {
        this.method = method;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Only the first URL argument is used.
     */
    @Override
    protected Void doInBackground(String... uri) {
        try {
            String stringUrl = uri[0];
            String query = generateQuery(this.params);
            if (method == GTRequestMethod.GET && query != null) {
                stringUrl += "?" + query;
            }

            URL url = new URL(stringUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);

            // The method must be set before getOutputStream, because opening the output stream
            // starts the connection.
            if (method == GTRequestMethod.POST) {
                conn.setRequestMethod("POST");
                if (query != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(query);
                    writer.flush();
                }
            }
            else {
                conn.setRequestMethod("GET");
            }

            // Has no effect if writing the body already connected.
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Any other status falls through to the connection-error report below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                StringBuilder builder = new StringBuilder();

                // readLine drops line breaks. JSON tolerates this, because raw newlines are not
                // allowed inside JSON strings.
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line);
                }

                reader.close();
                in.close();

                JSONObject obj = null;
                try {
                    obj = new JSONObject(builder.toString());
                } catch (Throwable e) {
                    String messError = Utils.getActivity().getString(R.string.mess_wrong_format);
                    listener.fail(new Error(messError));
                    return null;
                }

                listener.success(obj);
                return null;
            }

            String messError = Utils.getActivity().getString(R.string.mess_error_connection);
            listener.fail(new Error(messError));
        } catch (Exception e) {
            String messError = Utils.getActivity().getString(R.string.mess_error_connection);
            e.printStackTrace();
            listener.fail(new Error(messError));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
