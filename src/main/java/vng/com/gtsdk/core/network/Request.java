/*
 * Sends asynchronous HTTP requests through one shared Retrofit client and reports each outcome to
 * a RequestListener. The client is built once, when the class loads, with the root URL from Utils
 * and a JSON converter. Each public method builds the API proxy, sends its params in the form its
 * endpoint expects, and enqueues the call. The results go through handleOnResponse or
 * handleOnFailure, which call listener.success with the parsed JSONObject or listener.fail with a
 * localized connection-error message.
 */
package vng.com.gtsdk.core.network;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.convert.JsonConvertFactory;

public class Request {

    interface API {
        /**
         * The params go into the query string of the POST, so the request carries no body.
         */
        @POST
        Call<JSONObject> post(@Url String url, @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Call<JSONObject> postURLEncode(@Url String url, @FieldMap Map<String, Object> params);

        /**
         * A RequestBody is sent exactly as built, so no converter is applied to it.
         */
        @POST
        Call<JSONObject> postRawJSON(@Url String url, @Body RequestBody params);

        @GET
        Call<JSONObject> get(@Url String url, @QueryMap Map<String, String> params);

        /**
         * The Void result means the response body is discarded.
         */
        @POST
        Call<Void> sendLog(@Url String url, @QueryMap Map<String, String> params);
    }

    /**
     * Shared by every request method in this class.
     */
    static Retrofit s_retrofit;

    static {
        // Retrofit requires the base URL to end with '/'. If it does not, build throws while the
        // class initializes, and every later use of Request fails.
        s_retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getRootURL())
                .addConverterFactory(new JsonConvertFactory())
                .build();
    }

    /**
     * params must be non-null because they are logged with toString before sending.
     */
    public static void post(String url, Map<String, String> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);

        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());

        Call<JSONObject> call = api.post(url, params);

        // On Android, Retrofit delivers these callbacks on the main thread.
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });

    }

    public static void postRawJSON(String url, Map<String, String> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);

        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());

        // The copy keeps the map's keys and string values, so {"id":"7"} becomes the body
        // {"id":"7"}.
        JSONObject jsonParams = new JSONObject(params);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonParams.toString());
        Call<JSONObject> call = api.postRawJSON(url, requestBody);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });

    }

    /**
     * Unlike post, the params travel in the request body.
     */
    public static void postURLEncode(String url, Map<String, Object> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);

        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());

        Call<JSONObject> call = api.postURLEncode(url, params);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });

    }

    /**
     * Only failures reach the listener. Any HTTP response, including an error status, is just
     * logged as success and never calls listener.success.
     */
    public static void sendLog(String url, Map<String, String> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);

        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());

        Call<Void> call = api.sendLog(url, params);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Utils.printLog("Send log success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Unlike the POST variants, this method logs nothing.
     */
    public static void get(String url, Map<String, String> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);

        Call<JSONObject> call = api.get(url, params);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });

    }

    /**
     * Only status 200 counts as success, so 201 or 204 are reported as failures. Exceptions thrown
     * by listener.success are caught and turned into a fail call.
     */
    private static void handleOnResponse(Response<JSONObject> response, RequestListener listener) {
        if (listener != null) {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject data = response.body();
                    listener.success(data);
                } catch (Throwable t) {
                    handleOnFailure(t, listener);
                }

            } else {
                // The HTTP status code is not passed on, and the caller only gets the generic
                // message.
                String messError = Utils.getActivity().getString(R.string.mess_error_connection);
                listener.fail(new Error(messError));
            }
        }
    }

    /**
     * Network errors and conversion errors all produce the same message. The original throwable is
     * only printed.
     */
    private static void handleOnFailure(Throwable t, RequestListener listener) {
        if (listener != null) {
            String messError = Utils.getActivity().getString(R.string.mess_error_connection);
            t.printStackTrace();
            listener.fail(new Error(messError));
        }
    }
}
