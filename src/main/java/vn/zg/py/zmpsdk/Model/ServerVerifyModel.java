/*
 * Holds a server verification result as a message and an integer error code. The no-argument
 * constructor leaves Message null and Errorcode zero until the setters are called.
 */
package vn.zg.py.zmpsdk.Model;

public class ServerVerifyModel {
    String Message;
    int Errorcode;

    public ServerVerifyModel() {
    }

    public ServerVerifyModel(String message, int errorcode) {
        Message = message;
        Errorcode = errorcode;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getErrorcode() {
        return Errorcode;
    }

    public void setErrorcode(int errorcode) {
        Errorcode = errorcode;
    }
}
