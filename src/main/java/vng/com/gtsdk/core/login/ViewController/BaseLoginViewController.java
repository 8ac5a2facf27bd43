/*
 * Runs the SDK login screen. getCountry fetches country and language from an IP lookup, falling
 * back to a cached response, and then calls getBootstrap. getBootstrap loads the bootstrap config
 * (from the server, the cache or the game's own settings) into bootInfo, then runs local push
 * scheduling, AppsFlyer session spacing, a notice dialog and a ban check, in that order. initUI
 * then either logs in with a preselected channel or builds rows of channel buttons. A login
 * creates an adapter by reflection and reports back through onSuccess and onFail, which send logs
 * and show the follow-up form or an alert.
 */
package vng.com.gtsdk.core.login.ViewController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTInstallation;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.view.GTLoginButton;

/**
 * Acts as the LoginListener for its adapters and as the click handler for its channel buttons and
 * support view; bootInfo must be set by a getBootstrap callback before initUI reads it.
 */
public class BaseLoginViewController extends ViewController implements View.OnClickListener, LoginListener, WarningLoginDialogListener {

    /**
     * Shared by all instances. getLoginInfo treats null as no known channels.
     */
    protected static LoginInfo[] s_loginChannels = null;
    /**
     * Receives the final result from handleLoginSuccess and handleLoginFail, so it must be set
     * before either runs.
     */
    public LoginListener listener;
    protected BootInfo bootInfo;
    protected LoginAdapter loginAdapter;
    public boolean isAutoLogin;
    public boolean isShowFullUI = false;
    /**
     * When non-null, initUI skips the button grid and logs in with this channel directly;
     * login(int) sets it.
     */
    public LoginInfo loginInfo = null;

    public BaseLoginViewController() {

    }

    /**
     * The screen stays hidden until initUI makes it visible, after the bootstrap checks pass.
     */
    public BaseLoginViewController(int layoutID) {
        super(layoutID);
        this.view.setVisibility(View.GONE);
    }

    /**
     * Matches the channel type case-insensitively, so "Facebook" finds an entry typed "facebook".
     * The first match wins, and null means no table or no match.
     */
    protected LoginInfo getLoginInfo(String type) {

        if (s_loginChannels != null) {
            for (LoginInfo info : s_loginChannels) {
                if (info.type.compareToIgnoreCase(type) == 0) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Needs a public no-argument constructor. A missing class, a missing constructor or a class
     * that is not a BaseLoginViewController all land in the catch. If Utils.throwException
     * returns, null is returned.
     */
    public static BaseLoginViewController create(String className) {
        BaseLoginViewController controller = null;

        try {
            Class<?> klass = Class.forName(className);
            Constructor<?> constructor = klass.getConstructor();
            constructor.setAccessible(true);
            controller = (BaseLoginViewController) constructor.newInstance();

        } catch (Exception e) {
            Utils.throwException(e);
        }

        return controller;
    }

    @Override
    protected void setupLocalizable() {
        // The layout must contain lblTitle, lblSupport and lblVersion.
        TextView lbl = (TextView) view.findViewById(R.id.lblTitle);
        lbl.setText(R.string.screen_login);

        lbl = (TextView) view.findViewById(R.id.lblSupport);
        lbl.setText(R.string.screen_login_support);

        lbl = (TextView) view.findViewById(R.id.lblVersion);
        // Produces text such as "version: 1.2.3".
        lbl.setText(String.format("version: %s", GTSDK.getVersion()));
    }

    @Override
    public void onClick(View v) {
        // This listener is only registered on the support view and on GTLoginButtons in initUI, so
        // any other id is cast to GTLoginButton.
        if (v.getId() == R.id.viewSupport) {
            GTLoginManager.showSupportForm();
        } else {
            // The progress hub is shown before the adapter starts, so it covers the whole login
            // request.
            GTSDK.shared.showHub();
            GTLoginButton button = (GTLoginButton) v;
            this.login(button.loginInfo);
        }
    }

    @Override
    public void onSuccess(final UserInfo userInfo) {
        // The tracking post goes out before the form is chosen and is not awaited.
        logSubmitTracking(userInfo);

        // The protect form is shown when no ext info exists, or when byPass is set and the info
        // form is not to be shown. Otherwise the update form is shown.
        if (ExtManager.shared.extInfo == null || (ExtManager.shared.byPass && ExtManager.shared.isShowFormInfo() == false)) {
            GTLoginManager.showProtectGuestForm(true);
        } else {
            GTLoginManager.showUpdateGuestForm();
        }

        sendLog(userInfo);


    }

    /**
     * Sends an AppsFlyer "registration" event keyed by user id, then the writeLog request.
     * isActiveAction is false here, so no "action" parameter is sent.
     */
    public static void sendLog(final UserInfo userInfo) {
        {
            Map<String, Object> register = new HashMap<>();
            register.put("registration", userInfo.userId);
            AppsFlyerLib.getInstance().trackEvent(Utils.getActivity(), "registration", register);

            sendLogLoginSuccess(userInfo.userId, UserInfo.stringType(userInfo.type), Utils.getActivity(), false);
            Utils.printLog("userID: " + userInfo.userId);
        }
    }

    @Override
    public void onFail(final Error error) {

        // The error code is always "-1", and the channel comes from
        // GTLoginManager.currentloginType.
        sendLogLoginFail(GTLoginManager.currentloginType, Utils.getActivity(), "-1", error.getMessage().toString());

        // The session is cleared at once, but the listener is only told of the failure after the
        // user dismisses the alert.
        GTLoginManager.logout();
        Utils.showAlert(error.getMessage(), R.string.button_ok, new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                handleLoginFail(error);
            }
        });
    }


    /**
     * Only records the channel for a later initUI call and does not start a login. The int is
     * turned into a channel name by UserInfo.stringType before the table lookup.
     */
    public void login(int loginType) {
        String channel = UserInfo.stringType(loginType);
        LoginInfo info = this.getLoginInfo(channel);

        if (info == null) {
            String mess = channel + " (" + loginType + ") login type does not support";
            // On an unsupported type, loginInfo keeps its earlier value.
            Utils.throwException(new Exception(mess));
        }
        else {
            this.loginInfo = info;
        }
    }

    protected void login(LoginInfo loginInfo) {

        // The adapter class is the fixed package prefix plus the channel's adapter field.
        String adapter = "vng.com.gtsdk.login.adapter." + loginInfo.adapter;
        Utils.printLog("LoginAdapter: " + adapter);
        LoginAdapter loginAdapter = LoginAdapter.create(adapter);

        assert loginAdapter != null;
        this.loginAdapter = loginAdapter;

        // A stored user for this channel's int type decides between a fresh create and a session
        // refresh; both report back to this controller.
        UserInfo userInfo = UserInfo.loadUserWithType(loginInfo.intType);

        if (userInfo == null) {
            Utils.printLog("Create User");
            this.loginAdapter.create(this);
        } else {
            Utils.printLog("Update User Session");
            this.loginAdapter.updateSession(userInfo, this);
        }
        // The warning listener is attached after create or updateSession has already been called.
        this.loginAdapter.setWarningLoginDialogListener(this);
    }

    /**
     * Forwards the result and then closes the SDK UI.
     */
    protected void handleLoginSuccess(UserInfo info) {
        this.listener.onSuccess(info);
        GTSDK.shared.close();
    }

    protected void handleLoginFail(Error error) {
        this.listener.onFail(error);
        GTSDK.shared.close();
    }

    /**
     * Posts FilterIP.active. On success it stores the country and default language, caches the
     * response under "RESPONSEIP" and moves on to getBootstrap. On failure it uses that cache if
     * present; otherwise it ends the login with the error.
     */
    protected void getCountry() {

        Utils.printLog("check IP");
        GTSDK.shared.showHub();

        HashMap<String, String> params = new HashMap<>();
        params.put("do", "FilterIP.active");
        params.put("os", "android");
        params.put("package_name", Utils.getActivity().getPackageName());
        // network and pay_3 are sent as empty strings.
        params.put("network", "");
        params.put("pay_3", "");
        params.put("sdk_version", GTSDK.getVersion());

        Request.post(Utils.getRootURL(), params, new RequestListener() {
            @Override
            public void success(JSONObject object) {

                GTSDK.shared.hideHud();

                IPInfo ipInfo = new IPInfo(object);
                GTSDK.shared.gameInfo.country.setName(ipInfo.country);
                GTSDK.shared.gameInfo.language.Default = ipInfo.default_lang;

                // This cache is what the fail branch reads on a later failed request.
                Utils.saveModel(ipInfo, "RESPONSEIP");

                getBootstrap();
            }

            @Override
            public void fail(Error error) {
                IPInfo ipInfo = Utils.loadModel("RESPONSEIP", IPInfo.class);

                if (ipInfo != null) {
                    GTSDK.shared.gameInfo.country.setName(ipInfo.country);
                    GTSDK.shared.gameInfo.language.Default = ipInfo.default_lang;

                    getBootstrap();
                } else {
                    GTSDK.shared.hideHud();
                    handleLoginFail(new Error(error.getMessage()));
                }
            }


        });
    }

    /**
     * The hub is shown again here because getCountry's success path hides it before this call.
     */
    protected void getBootstrap() {
        GTSDK.shared.showHub();

        Context context = Utils.getActivity().getApplicationContext();
        String packageName = context.getPackageName();

        Map<String, String> params = new HashMap<>();
        params.put("do", "Bootstrap.show");
        params.put("os", "android");
        params.put("package", packageName);
        // sdk_version here carries gameInfo.gameVersion, while getCountry sends
        // GTSDK.getVersion().
        params.put("sdk_version", GTSDK.shared.gameInfo.gameVersion);

        Request.post(Utils.getRootURL(), params, new RequestListener() {
            @Override
            public void success(JSONObject object) {

                long updateTimeLocalPush = -1;
                // The previous bootstrap is read before it is overwritten below, so its local push
                // update time can be compared with the new one; -1 means nothing was stored
                // before.
                String previousStr = Utils.loadString("BOOTSTRAP");
                try {
                    if (!TextUtils.isEmpty(previousStr)) {
                        // A stored bootstrap with no "local_push" object throws a JSONException
                        // here and keeps -1.
                        updateTimeLocalPush = new JSONObject(previousStr).getJSONObject("local_push").optLong("update_time", -1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Overwritten only after the previous copy has been read above.
                Utils.saveString(object.toString(), "BOOTSTRAP");

                BootInfo.shared = new BootInfo(object);
                bootInfo = BootInfo.shared;

                // Only this success path reschedules local pushes; both fallback paths leave
                // existing alarms alone.
                setupLocalPush(updateTimeLocalPush);
                setAppsflyerTimeSession();
                checkNotifyAtLocal();

            }

            @Override
            public void fail(Error error) {

                // The hub is hidden here, since no further request is made on this path.
                GTSDK.shared.hideHud();
                String bootstrap = Utils.loadString("BOOTSTRAP");

                if (!TextUtils.isEmpty(bootstrap)) {

                    JSONObject object = null;
                    try {
                        object = new JSONObject(bootstrap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BootInfo.shared = new BootInfo(object);
                    bootInfo = BootInfo.shared;

                    setAppsflyerTimeSession();
                    checkNotifyAtLocal();

                } else {
                    // With no cached bootstrap, the support flag and channel lists come from the
                    // game's own config. If parsing throws, those fields keep whatever BootInfo()
                    // gave them.
                    BootInfo.shared = new BootInfo();
                    BootInfo.shared.isShowSupport = GTSDK.shared.gameInfo.isShowSupport;
                    try {
                        BootInfo.shared.loginChannels = BootInfo.shared.parseChannels(GTSDK.shared.gameInfo.loginChannels);
                        BootInfo.shared.supportChannels = BootInfo.shared.parseChannels(GTSDK.shared.gameInfo.supports);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bootInfo = BootInfo.shared;
                    setAppsflyerTimeSession();
                    checkNotifyAtLocal();
                }
            }


        });
    }

    /**
     * Fire-and-forget: a null listener means the response is ignored. The firstInstallTime sent is
     * the value from GTInstallation.id.
     */
    public void logSubmitTracking(final UserInfo userInfo) {
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("do", "Tracking.submitTracking");

            String firstInstallTime = GTInstallation.id(Utils.getActivity());
            params.put("firstInstallTime", firstInstallTime);
            params.put("package", Utils.getActivity().getApplicationInfo().packageName);
            params.put("userID", userInfo.userId);

            Request.post(Utils.getRootURL(), params, null);
        }
    }

    /**
     * The inner try collects the device values in order. An exception at one step leaves that
     * value and all later ones as "". For example, if the resolution lookup throws, AdId stays ""
     * and then falls back to the stored "GAID".
     */
    public static void sendLogLoginSuccess(String userID, String type, Context ctx, boolean isActiveAction) {

        try {
            HashMap<String, String> params = new HashMap<>();

            String regId = "";
            String gameversion = "";
            String resolution = "";
            String AF_version = "";
            String AdId = "";
            try {
                regId = Utils.loadDeviceToken();
                gameversion = GTSDK.shared.gameInfo.gameVersion;
                AF_version = AppsFlyerLib.getInstance().getSdkVersion();
                resolution = DeviceUtil.getScreenResolutionForLog(Utils.getActivity());
                AdId = Utils.getAdID();
            } catch (Exception ex) {
            }

            Utils.printLog("Device_Token: " + regId);

            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", regId);
            params.put("do", "Log.writeLog");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            params.put("userID", userID);
            // For example, a channel "facebook" with country code "VN" is sent as "facebook_VN".
            params.put("type", type + "_" + GTSDK.shared.gameInfo.country.code);

            // fall back to the stored advertising id
            if (TextUtils.isEmpty(AdId)) {
                AdId = Utils.loadString("GAID");
            }
            params.put("advertising_id", AdId);

            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");
            params.put("game_version", gameversion);
            params.put("af_version", AF_version);
            params.put("resolution", resolution);

            params.put("package_name", ctx.getPackageName());
            // ctx must be an Activity; otherwise the cast throws, the outer catch prints the error
            // and no log is sent. iid and device_id carry the same value.
            params.put("iid", DeviceUtil.getIID((Activity) ctx));
            params.put("device_id", DeviceUtil.getIID((Activity) ctx));

            // Only an active action adds action=active; the call from sendLog passes false.
            if (isActiveAction) {
                params.put("action", "active");
            }
            try {
                // A null UID is sent as "". An exception from the UID or device listing call also
                // sends "" and leaves device_info absent.
                String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
                if (appsFlyerId == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", appsFlyerId);
                }
                String deviceListing = DeviceUtil.getDeviceListing();
                params.put("device_info", deviceListing);
            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");
            // Tries Request.sendLog first. On failure it makes one more attempt with Request.post
            // to the same path and parameters, and a second failure is dropped silently.
            Request.sendLog("/", params, new RequestListener() {
                @Override
                public void success(JSONObject object) {
                    Utils.printLog("Successfully sent log ===> 'writelog'");
                }

                @Override
                public void fail(Error error) {
                    Request.post("/", params, new RequestListener() {
                        @Override
                        public void success(JSONObject object) {
                            Utils.printLog("Successfully sent log third ===> 'writelog'");
                        }

                        @Override
                        public void fail(Error error) {
                        }
                    });
                }
            });
            // Printed as soon as the request is handed off, before any response arrives.
            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception e) {
            Utils.printLog("Failed to send log: " + e.getMessage());
        }

    }

    /**
     * Built like sendLogLoginSuccess but calls Log.writeLoginFailed, with no userID and with the
     * error code and message added. Resolution is never collected here, so it is sent as "".
     */
    public static void sendLogLoginFail(String type, Context ctx, String sdk_errorCode, String sdk_errorMessage) {

        try {
            HashMap<String, String> params = new HashMap<>();

            String regId = "";
            String gameversion = "";
            String resolution = "";
            String AF_version = "";
            String AdId = "";
            try {
                regId = Utils.loadDeviceToken();
                gameversion = GTSDK.shared.gameInfo.gameVersion;
                AF_version = AppsFlyerLib.getInstance().getSdkVersion();
                AdId = Utils.getAdID();
            } catch (Exception ex) {
            }

            Utils.printLog("Device_Token: " + regId);

            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", regId);
            params.put("do", "Log.writeLoginFailed");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            params.put("type", type + "_" + GTSDK.shared.gameInfo.country.code);

            // fall back to the stored advertising id
            if (TextUtils.isEmpty(AdId)) {
                AdId = Utils.loadString("GAID");
            }
            params.put("advertising_id", AdId);

            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");
            params.put("game_version", gameversion);
            params.put("af_version", AF_version);
            params.put("resolution", resolution);

            params.put("package_name", ctx.getPackageName());
            params.put("iid", DeviceUtil.getIID((Activity) ctx));
            params.put("device_id", DeviceUtil.getIID((Activity) ctx));

            params.put("sdk_errorCode", sdk_errorCode);
            params.put("sdk_errorMessage", sdk_errorMessage);

            try {
                String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
                if (appsFlyerId == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", appsFlyerId);
                }
                String deviceListing = DeviceUtil.getDeviceListing();
                params.put("device_info", deviceListing);
            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");
            Request.sendLog("/", params, new RequestListener() {
                @Override
                public void success(JSONObject object) {
                    Utils.printLog("Successfully sent log ===> 'writelog'");
                }

                @Override
                public void fail(Error error) {
                    Request.post("/", params, new RequestListener() {
                        @Override
                        public void success(JSONObject object) {
                            Utils.printLog("Successfully sent log third ===> 'writelog'");
                        }

                        @Override
                        public void fail(Error error) {
                        }
                    });
                }
            });
            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception e) {
            Utils.printLog("Failed to send log: " + e.getMessage());
        }

    }

    /**
     * Reschedules only when a local push time was stored before or the new list is non-empty, and
     * the stored time is older than the new one. For example, stored -1, two entries and new time
     * 100 reschedules. Stored 100 with new time 100 does nothing, and stored -1 with an empty list
     * does nothing.
     */
    private void setupLocalPush(long previousUpdateTime) {
        if ((previousUpdateTime >= 0 || bootInfo.localPush.size() > 0) && previousUpdateTime < bootInfo.updateTimeLocalPush) {
            // remove all alarm time cũ nếu có
            List<Integer> alarmIDs = Utils.loadListAlarmID();
            for (int i = 0; i < alarmIDs.size(); i++) {
                Utils.cancelAlarmManager(alarmIDs.get(i));
            }
            Utils.removeAllAlarmContent(Utils.getActivity());

            // setup notification
            for (int i = 0; i < bootInfo.localPush.size(); i++) {
                // timer is in seconds, so 3600 becomes 3,600,000 ms. Alarm ids start at 1 and
                // follow list order.
                Utils.setAlarmManager(bootInfo.localPush.get(i).content, bootInfo.localPush.get(i).timer * 1000L, i + 1);
            }
        }
    }

    /**
     * A negative value leaves AppsFlyer's own session spacing untouched.
     */
    private void setAppsflyerTimeSession() {
        if (bootInfo.appsflyerTimeSession >= 0) {
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(bootInfo.appsflyerTimeSession);
        }
    }

    /**
     * The notice, if any, must be dismissed before the ban check runs, and the chain ends in
     * initUI.
     */
    private void checkNotifyAtLocal() {
        if (bootInfo.notifyShow) {
            Utils.showAlert(bootInfo.notifyMessage, R.string.button_ok, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    checkBan();
                }
            });
        } else {
            checkBan();
        }
    }

    /**
     * A banned user sees only a dialog. Its button opens banUrl in a browser and then fails the
     * login through onFail, which logs out and alerts; initUI is never reached.
     */
    private void checkBan() {
        if (bootInfo.banBanned) {
            Utils.showAlert(null, bootInfo.banNotify, bootInfo.banButton, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bootInfo.banUrl));
                    Utils.getActivity().startActivity(browserIntent);
                    onFail(new Error("You was banned."));
                }
            });
        } else {
            initUI();
        }
    }

    /**
     * A preselected channel skips the screen and logs in at once, and in that case the hub is left
     * for the adapter's result to end.
     */
    protected void initUI() {

        if (this.loginInfo != null) {
            login(this.loginInfo);
        } else {
            // Sizes are given in dp and scaled by density. At density 2.0 each button is 80 px
            // high with 10 px margins.
            float density = GTSDK.shared.density;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    (int) (40 * density),
                    1.0f
            );

            int s = (int) (5 * density);
            buttonParams.setMargins(s, s, s, s);

            Context ctx = Utils.getActivity();

            LinearLayout content = (LinearLayout) this.view.findViewById(R.id.content);
            // Each inner array becomes one horizontal row. Weight 1 shares the row width equally
            // among its buttons, and names not in s_loginChannels are skipped, so a row can end up
            // empty.
            for (String[] channels : bootInfo.loginChannels) {
                LinearLayout lineContent = new LinearLayout(ctx);
                lineContent.setLayoutParams(params);
                lineContent.setOrientation(LinearLayout.HORIZONTAL);

                for (String ch : channels) {
                    LoginInfo info = getLoginInfo(ch);
                    if (info != null) {
                        GTLoginButton btn = new GTLoginButton(ctx, info);
                        btn.setOnClickListener(this);

                        lineContent.addView(btn, buttonParams);
                    }
                }
                content.addView(lineContent);
            }

            View supportView = this.view.findViewById(R.id.viewSupport);
            // The support view is shown and clickable only when the flag is "1" and there is at
            // least one support channel. A flag of "1" with no channels leaves it as the layout
            // set it.
            if (bootInfo.isShowSupport != null && bootInfo.isShowSupport.equals("1")) {
                if (bootInfo.supportChannels.length > 0) {
                    supportView.setOnClickListener(this);
                    supportView.setVisibility(View.VISIBLE);
                }
            } else {
                supportView.setVisibility(View.GONE);
            }

            // The screen is revealed only after all bootstrap checks have passed.
            this.view.setVisibility(View.VISIBLE);
            GTSDK.shared.hideHud();
        }

    }

    /**
     * Called from the adapter's warning dialog. It always uses the LINE adapter and the stored
     * user of type 2, and unlike login(LoginInfo) it does not attach the warning listener again.
     */
    @Override
    public void onLoginLine() {
        String adapter = "vng.com.gtsdk.login.adapter.LineLoginAdapter";
        Utils.printLog("LoginAdapter: " + adapter);
        LoginAdapter loginAdapter = LoginAdapter.create(adapter);

        assert loginAdapter != null;
        this.loginAdapter = loginAdapter;
        int typeLoginLine = 2;
        UserInfo userInfo = UserInfo.loadUserWithType(typeLoginLine);

        if (userInfo == null) {
            Utils.printLog("Create User");
            this.loginAdapter.create(this);
        } else {
            Utils.printLog("Update User Session");
            this.loginAdapter.updateSession(userInfo, this);
        }
    }

    /**
     * Intentionally does nothing in this base class.
     */
    @Override
    public void onLoginGuest() {

    }
}
