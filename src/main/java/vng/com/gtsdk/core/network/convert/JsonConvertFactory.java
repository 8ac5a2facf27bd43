package vng.com.gtsdk.core.network.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory of Request's Retrofit: every response body is read as a JSONObject.
 * Retrofit's built-in converters still take Void and ResponseBody first.
 */
public class JsonConvertFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A new converter is made per method and the type is not checked, so service methods must
        // declare JSONObject, or Void or ResponseBody.
        return new JsonResponseBodyConverter<>();
    }
}
