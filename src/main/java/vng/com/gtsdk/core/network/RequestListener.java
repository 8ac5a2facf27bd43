package vng.com.gtsdk.core.network;

import org.json.JSONObject;

/**
 * Outcome of a Request call: the parsed JSON body, or an error carrying a message to show.
 */
public interface RequestListener {
    void success(JSONObject object);

    /**
     * The argument is a java.lang.Error handed over as a value; getMessage holds the text.
     */
    void fail(Error error);
}
