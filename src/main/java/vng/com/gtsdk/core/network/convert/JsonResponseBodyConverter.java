/*
 * Reads a Retrofit response body as text, logs it, and parses it into a JSONObject, which is
 * returned cast to the requested type. The cast is unchecked, so callers must ask for JSONObject
 * or a supertype. A body that does not parse becomes an IOException carrying the localized
 * wrong-format message, which Retrofit passes to the call's onFailure.
 */
package vng.com.gtsdk.core.network.convert;

import java.io.BufferedReader;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(ResponseBody value) throws IOException {

        BufferedReader reader = new BufferedReader(value.charStream());

        StringBuilder builder = new StringBuilder();
        for (String line = null; (line = reader.readLine()) != null;) {
            builder.append(line);
        }

        reader.close();
        value.close();

        Utils.printLog("response data: " + builder.toString());
        try {
            JSONObject object = new JSONObject(builder.toString());
            return (T) object;
        } catch (Throwable e) {
            String messError = Utils.getActivity().getString(R.string.mess_wrong_format);
            throw new IOException(messError);
        }
    }
}
