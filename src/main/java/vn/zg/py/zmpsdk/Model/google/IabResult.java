package vn.zg.py.zmpsdk.Model.google;

/**
 * Outcome of one store billing step: the store's response code (0 is success; the service's own
 * failures are negative) and a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int pResponse, String pMessage) {
        mResponse = pResponse;
        mMessage = pMessage;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
