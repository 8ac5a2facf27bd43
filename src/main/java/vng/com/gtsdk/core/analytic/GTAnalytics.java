/*
 * Forwards named analytics events to two places: the socket log channel, as JSON built from the
 * bundle, and Firebase Analytics. A lazily created shared instance wraps one FirebaseAnalytics
 * handle. Each named helper tags the caller's bundle and hands it to customEvent, which does the
 * actual sending. The caller's Bundle is changed in place and must not be null.
 */
package vng.com.gtsdk.core.analytic;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.socket.GTSocketManager;

public class GTAnalytics {
    public static GTAnalytics instance;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Returns the shared instance and builds it from the given context on the first call only;
     * later calls ignore their context argument.
     */
    public static GTAnalytics sendEvent(Context context) {
        if(instance==null) {
            instance = new GTAnalytics(context);
        }
        return instance;
    }
    public GTAnalytics(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void joinGroup(Bundle params){
        // customEvent overwrites EventType with the event name, so the stored value ends up as
        // join_group, not joinGroup; the other helpers follow the same pattern.
        params.putString("EventType", "joinGroup");
         customEvent("join_group",params);
    }

    public void login(Bundle params){
        params.putString("EventType", "login");
         customEvent("login",params);
    }
    public void tutorialBegin(Bundle params){
        params.putString("EventType", "tutorialBegin");
        customEvent("tutorial_begin",params);
    }
    public void tutorialComplete(Bundle params){
        params.putString("EventType", "tutorialComplete");
        customEvent("tutorial_complete",params);
    }
    public void levelUp(Bundle params){
        params.putString("EventType", "levelUp");
        customEvent("level_up",params);
    }
    public void spendVirtualCurrency(Bundle params){
        params.putString("EventType", "spendVirtualCurrency");
        customEvent("spend_virtual_currency",params);
    }
    public void earnVirtualCurrency(Bundle params){
        params.putString("EventType", "earnVirtualCurrency");
        customEvent("earn_virtual_currency",params);
    }

    public void customEvent(String eventName, Bundle params){
        // An empty name sends nothing to either destination and only writes a debug log; a null
        // name throws here.
        if(!(eventName.isEmpty())){
            params.putString("EventType", eventName);
            // The socket copy goes out before the Firebase one, and it carries the EventType set
            // just above.
            GTSocketManager.getInstance().sendLogDPFIREBASE(Utils.convertBundleToJson(params));
            firebaseAnalytics.logEvent(eventName, params);
        }else {
            Log.d("VNGLog","FA "+" can't send because eventNAME "+" is empty");
        }

    }



}
