package vng.com.gtsdk.core.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services whose bodies are mapped onto model classes with Gson (unlike Request, whose
 * answers are JSONObjects).
 */
public class GTAPIClient {
    // One client for every service, so its connection pool and threads are shared.
    private static final OkHttpClient s_client = new OkHttpClient();

    /**
     * Each call builds a new Retrofit, but every service shares s_client. baseUrl must end in "/",
     * or Retrofit's builder throws IllegalArgumentException.
     */
    public static <T> T getService(String baseUrl, Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(s_client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
