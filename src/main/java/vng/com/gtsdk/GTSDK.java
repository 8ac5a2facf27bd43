/*
 * Entry point for the SDK: INIT builds the single shared instance, which loads game settings from
 * the GTSDK.json asset and sets up tracking, social, payment, socket and Firebase before asking
 * for runtime permissions. Screens are ViewControllers kept as a stack in controllers.
 * presentController and presentControllerFullUI hide the top view and add the new one to
 * MainActivity, and dismissController pops back, calling close when the stack runs out. showPage,
 * showCustomerSuppport and showUserNotification open MainActivity first and, in its onReady
 * callback, push a full-screen web view controller. Much state is static and shared across these
 * calls: shared, gtLifecycleListener and MainActivity.currentActivity.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTLifecycleListener;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.socket.GTSocketManager;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.webpage.ShowPageListener;

public class GTSDK {
    public static int CODE_PERMISSION_DENY = -1;
    public static String getVersion() {
        // Also sent as sdk_version in the open-app log.
        return "2.3.14";
    }

    public static boolean isRunning() {
        // Depends only on MainActivity.currentActivity being non-null.
        return MainActivity.currentActivity != null;
    }

    public static void INIT(@NonNull Activity activity, @NonNull ArrayList<String> permissions, @NonNull final GTSDKListener listener) {


        // Check gtsdk has been init
        if (GTSDK.shared == null) {
            // Runs once per process: after shared is set, later calls return at once and their
            // listener is never called.
            GTSDK.shared = new GTSDK();
            // initMember runs before the permission step, so game settings, social modules and
            // payment setup are in place even if permissions are later denied.
            GTSDK.shared.initMember(activity);

            // Start activity with required permission
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // On API 23 and above the permission list and listener are handed to
                // PermissionActivity, which is then started; the listener is called from there,
                // not here.
                Utils.setActivity(activity);
                PermissionActivity.setup(permissions, listener);
                Intent myIntent = new Intent(activity, PermissionActivity.class);
                activity.startActivity(myIntent);
            }else{
                // Below API 23 permissions are granted at install time, so setup counts as
                // complete at once.
                listener.onComplete();
            }
        }
    }

    public static UserInfo currentUserInfo(){

        int type = Utils.loadInt("lastLoginType");
        UserInfo uinfo = null;
        // A stored type of 0 is treated as no saved login.
        if(type == 0)
            return null;
        else {
            uinfo = UserInfo.loadUserWithType(type);
            if(null != uinfo) {
                // Keeps only the text before the first '-': for example "12345-abc" becomes
                // "12345", and an id without '-' is unchanged. The loaded object itself is
                // changed, so callers see the shortened id.
                uinfo.userId = uinfo.userId.split("-")[0];
            }
        }
        return uinfo;
    }

    /**
     * Process lifecycle observer; initMember creates it and reInitMember swaps it.
     */
    public static GTLifecycleListener gtLifecycleListener;

    /**
     * Stack of presented screens; the last element is the one on top and visible.
     */
    private ArrayList<ViewController> controllers;
    public static GTSDK shared = null;
    public GameInfo gameInfo;
    /**
     * Display density, used to turn 340 dp into pixels in presentController.
     */
    public float density;

    public void close(){

        // Does nothing when no MainActivity is current. Otherwise it hides the HUD, empties the
        // controller list without removing views from the activity, and finishes the activity.
        if ( MainActivity.currentActivity != null) {
            hideHud();
            this.controllers.clear();
            MainActivity.currentActivity.finish();
        }
    }

    /**
     * The interface use to receive callback when gtsdk started or fail
     *
     */
    public interface GTSDKListener {
        public void onComplete();
        public void onFail(int code, String message);
    }

    public void presentController(ViewController controller){
        int lastIndex = controllers.size() - 1;
        // Only the previous top view is hidden (GONE) and its keyboard closed, so
        // dismissController can make it visible again later.
        if (lastIndex >= 0) {
            View v = controllers.get(lastIndex).getView();
            v.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        View v = controller.getView();
        // Fixed 340 dp width: at density 2.0 this is 680 px; the height wraps the content.
        int width = (int) (340 * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Add view to keep reference
        MainActivity.currentActivity.addView(v, params);
        // Sets the window background to the transparent color resource; presentControllerFullUI
        // leaves the background as it is.
        MainActivity.currentActivity.getWindow().setBackgroundDrawableResource(R.color.background_transparent);
        controllers.add(controller);
    }

    public void presentControllerFullUI(ViewController controller){
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
            View v = controllers.get(lastIndex).getView();
            v.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        View v = controller.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Margins are raw pixels, 20 px on every side, not scaled by density.
        params.setMargins(20, 20, 20, 20);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Add view to keep reference
        MainActivity.currentActivity.addView(v, params);
        controllers.add(controller);
    }

    public void dismissController() {

        // Pops the top controller and removes its view, then shows the new top. With one
        // controller lastIndex goes 0 to -1 and close runs; with an empty stack it goes to -2 and
        // close also runs.
        int lastIndex = controllers.size() - 1;
        // Remove view in parent and remove view from current list controller
        if (lastIndex >= 0) {
            ViewController vwController = controllers.get(lastIndex);
            View view = vwController.getView();

            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            MainActivity.currentActivity.removeView(view);
            controllers.remove(lastIndex);
        }
        // lastIndex now points at the new top after the pop.
        --lastIndex;
        if (lastIndex >= 0) {
            ViewController vwController = controllers.get(lastIndex);
            vwController.getView().setVisibility(View.VISIBLE);
        }

        if (lastIndex < 0) {
            shared.close();
        }

    }

    public ViewController currentViewController() {
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
            return controllers.get(lastIndex);
        }
        // Nothing is presented.
        return null;
    }

    public void showHub() {
        if (MainActivity.currentActivity != null)
            MainActivity.currentActivity.showHub();
    }

    public void hideHud() {
        if (MainActivity.currentActivity != null)
            MainActivity.currentActivity.hideHub();
    }

    /**
     * Order matters: gameInfo must exist before Utils.setupData, before GTSocialManager.INIT reads
     * GTSDK.shared.gameInfo.modules, and before sendLogOpenApp reads gameInfo.gameVersion. INIT
     * sets GTSDK.shared before calling this, so those reads find this instance.
     */
    public void initMember(Activity activity) {
        Utils.setActivity(activity);
        controllers = new ArrayList<>();

        // Game settings come from the GTSDK.json asset; its AppsFlyer dev key, gameID and module
        // list drive the steps below.
        gameInfo = new GameInfo(Utils.assetReadJson("GTSDK.json"));
        Utils.printLog(gameInfo.toString());
        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(activity.getApplication());
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        if (Log.IS_LOG_ENABLE) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, activity.getApplicationContext());
        // An "installation" event carrying the game ID is sent each time initMember runs.
        Map<String,Object> install = new HashMap<>();
        install.put("installation",gameInfo.gameID);
        AppsFlyerLib.getInstance().trackEvent(activity,"installation",install);

        // Uses the system display metrics rather than the activity's resources.
        density = Resources.getSystem().getDisplayMetrics().density;
        Utils.setupData(gameInfo);

        VersionControl.START(activity);

        GTSocialManager.INIT(activity);
        GTPaymentManager.init();
        GTSocketManager.init(activity);
        sendLogOpenApp(activity);

        // Init firebase
        FirebaseApp.initializeApp(activity);
        GTSDK.gtLifecycleListener = new GTLifecycleListener(activity);
        // Registers with the process-wide lifecycle, which reports app foreground and background
        // changes rather than single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);
    }
    /**
     * Sets up only activity, controllers, gameInfo, social modules, Firebase and the lifecycle
     * listener. AppsFlyer, version control, payment, socket and the open-app log are left out. Each
     * new lifecycle listener replaces the one added before it.
     */
    public void reInitMember(Activity activity) {
        Utils.setActivity(activity);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(gtLifecycleListener);
        GTSDK.gtLifecycleListener = new GTLifecycleListener(activity);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);

        // A new empty list replaces the stack; views of controllers pushed earlier are not removed
        // here.
        controllers = new ArrayList<>();

        gameInfo = new GameInfo(Utils.assetReadJson("GTSDK.json"));
        Utils.printLog(gameInfo.toString());

        density = Resources.getSystem().getDisplayMetrics().density;
        Utils.setupData(gameInfo);


        GTSocialManager.INIT(activity);
        // Init firebase
        FirebaseApp.initializeApp(activity);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(gtLifecycleListener);
        GTSDK.gtLifecycleListener = new GTLifecycleListener(activity);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);

    }

    /**
     * Builds a flat parameter map for the Log.writeLogOpenApp call and sends it through
     * Request.sendLog; success and failure are only written to the log.
     */
    private void sendLogOpenApp(final Activity activity) {

        String AdId = Utils.getAdID();
        String RegId = Utils.loadDeviceToken();
        String advertising_id;

        // The advertising id is taken from Utils.getAdID, then from the stored "GAID" string, then
        // an empty string, so the key is always present.
        if (!TextUtils.isEmpty(AdId))
            advertising_id = AdId;
        else if (!TextUtils.isEmpty(Utils.loadString("GAID")))
            advertising_id = Utils.loadString("GAID");
        else
            advertising_id = "";

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("device_token", RegId);
        parameters.put("do", "Log.writeLogOpenApp");
        parameters.put("os", android.os.Build.VERSION.RELEASE);
        parameters.put("device", android.os.Build.MODEL);
        parameters.put("advertising_id", advertising_id);
        parameters.put("sdk_version", getVersion());
        parameters.put("device_os", "android");
        parameters.put("game_version", GTSDK.shared.gameInfo.gameVersion);
        parameters.put("package_name", activity.getPackageName());
        // iid and device_id carry the same DeviceUtil.getIID value.
        parameters.put("iid", DeviceUtil.getIID( activity ));
        parameters.put("device_id", DeviceUtil.getIID( activity ));

        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);

        // A null AppsFlyer UID is sent as an empty string.
        if(appsFlyerUID == null)
            parameters.put("appFlyer_id", "");
        else
            parameters.put("appFlyer_id", appsFlyerUID);


        Request.sendLog("/", parameters, new RequestListener() {
            @Override
            public void success(JSONObject data) {
                Utils.printLog("Successfully sent log ===> 'writeLogOpenApp'");
            }

            @Override
            public void fail(Error error) {
                Utils.printLog(error.getMessage());
            }
        });

    }


    public static void showPage(Activity act, final String url, final ShowPageListener pageListener) {
        Utils.setActivity(act);
        // The page opens only after MainActivity reports ready; on completion the listener is told
        // and the whole SDK UI closes.
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                UserNotificationViewController userNotificationViewController = new UserNotificationViewController(R.layout.gt_webview, url, new UserNotificationListener() {
                    @Override
                    public void onComplete() {
                        pageListener.onComplete();
                        GTSDK.shared.close();
                    }

                    @Override
                    public void onError(Error error) {
                    }
                });
                GTSDK.shared.presentControllerFullUI(userNotificationViewController);
            }
        });
    }

    public static void showCustomerSuppport(Activity act, final CustomerSupportInfo info, final CustomerSupportListener supportListener) {
        // A saved login is required: without one the listener gets an error with the login-first
        // message and no screen opens.
        final UserInfo userInfo = GTSDK.currentUserInfo();
        if (userInfo == null){
            supportListener.onError(new Error(act.getString(R.string.mess_login_first)));
            return;
        }
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                // The account type is the login type name, "_" and the country code from gameInfo.
                String loginType = UserInfo.stringType(userInfo.type) + "_" + GTSDK.shared.gameInfo.country.code;
                // ts is computed once, so the value passed to nH.lookupStrings is the same ts
                // placed in the URL.
                String ts = Utils.getTimeStamp();
                String sig = nH.lookupStrings(new String[]{userInfo.userId, loginType, ts});
                // Free-text fields from CustomerSupportInfo pass through Uri.encode; token,
                // userId, deviceId and sig are appended as they are.
                String url = Utils.getRootURL() + "/?do=Cskh.show" +
                        "&token=" + Utils.loadDeviceToken() +
                        "&accType=" + loginType +
                        "&userId=" + userInfo.userId +
                        "&os=android" +
                        "&packageName=" + Utils.getActivity().getApplicationContext().getPackageName() +
                        "&deviceId=" + Utils.getDeviceID() +
                        "&rolename=" + Uri.encode(info.getRoleName()) +
                        "&level=" + Uri.encode(info.getLevel()) +
                        "&guild=" + Uri.encode(info.getGuild()) +
                        "&content=" + Uri.encode(info.getContent()) +
                        "&serverid=" + Uri.encode(info.getServerId()) +
                        "&sig=" + sig +
                        "&ts=" + ts +
                        "&gameID=" + GTSDK.shared.gameInfo.gameID;

                Log.d("GTSDK_LOG", url);
                // Open webview customer support
                UserNotificationViewController userNotificationViewController = new UserNotificationViewController(R.layout.gt_webview, url, new UserNotificationListener() {
                    @Override
                    public void onComplete() {
                        supportListener.onComplete();
                        // Closing here finishes MainActivity, so the web view goes with it.
                        GTSDK.shared.close();
                    }

                    @Override
                    public void onError(Error error) {
                        supportListener.onError(error);
                    }
                });
                GTSDK.shared.presentControllerFullUI(userNotificationViewController);
            }
        });
    }

    public static void showUserNotification(Activity act, final UserNotificationInfo info, final UserNotificationListener userNotificationListener) {
        // Same login check and MainActivity flow as showCustomerSuppport, but the URL asks for
        // WebView.show and carries roleID in place of content.
        final UserInfo userInfo = GTSDK.currentUserInfo();
        if (GTSDK.currentUserInfo() == null){
            userNotificationListener.onError(new Error(act.getString(R.string.mess_login_first)));
            return;
        }
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                String loginType = UserInfo.stringType(userInfo.type) + "_" + GTSDK.shared.gameInfo.country.code;
                String ts = Utils.getTimeStamp();
                // Inputs for sig: the game ID is wrapped in "#", each following value gets a
                // trailing "#" (roleName "Hero" gives "Hero#"), and gameInfo.secrectKey comes last
                // with no separator.
                String sig = nH.lookupStrings(new String[]{"#" + GTSDK.shared.gameInfo.gameID + "#", info.getRoleName() + "#", info.getLevel() + "#", info.getGuild() + "#", info.getServerId() + "#", userInfo.userId + "#", loginType + "#", GTSDK.shared.gameInfo.country + "#", info.getRoleId() + "#", GTSDK.shared.gameInfo.secrectKey});
                String url = Utils.getRootURL() + "/?do=WebView.show" +
                        "&token=" + Utils.loadDeviceToken() +
                        "&accType=" + loginType +
                        "&userId=" + userInfo.userId +
                        "&os=android" +
                        "&packageName=" + Utils.getActivity().getPackageName() +
                        "&deviceId=" + Utils.getDeviceID() +
                        "&rolename=" + Uri.encode(info.getRoleName()) +
                        "&level=" + Uri.encode(info.getLevel()) +
                        "&guild=" + Uri.encode(info.getGuild()) +
                        "&roleID=" + Uri.encode(info.getRoleId()) +
                        "&serverid=" + Uri.encode(info.getServerId()) +
                        "&sig=" + sig +
                        "&ts=" + ts +
                        "&gameID=" + GTSDK.shared.gameInfo.gameID;

                // Open webview user notification
                UserNotificationViewController userNotificationViewController = new UserNotificationViewController(R.layout.gt_webview, url, new UserNotificationListener() {
                    @Override
                    public void onComplete() {
                        userNotificationListener.onComplete();
                        GTSDK.shared.close();
                    }

                    @Override
                    public void onError(Error error) {
                        userNotificationListener.onError(error);
                    }
                });
                GTSDK.shared.presentControllerFullUI(userNotificationViewController);
            }
        });
    }

    public static void sendLog(HashMap<String, String> data) {
        // Copies every key and value of data into a JSONObject and sends it with
        // GTSocketManager.sendLogDPSDK. A JSONException stops the send and is only printed.
        ArrayList<String> listkeyFromMap = new ArrayList<>(data.keySet());
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : listkeyFromMap) {
                jsonObject.put(key, data.get(key));
            }
            GTSocketManager.getInstance().sendLogDPSDK(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
