/*
 * Static entry points of a login flow. Each entry method records the activity and the caller's
 * LoginListener on the shared instance, opens MainActivity, and once it signals ready builds a
 * login controller by class name, then presents it or logs in directly. The shared listener is
 * state that later forms (update, protect and recovery guest forms) and the post-login
 * notification step reuse, so a new entry call replaces it for all of them. After a login,
 * showProtectGuestForm counts guest logins and chooses between a protect prompt and a
 * server-driven notification popup. The class also loads adapters by reflection and builds event
 * buttons from server data.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.view.eventbutton.EventButton;
import vng.com.gtsdk.core.view.eventbutton.EventButtonItem;

public class GTLoginManager {

    /**
     * Single instance holding the listener that all the static methods share.
     */
    public static GTLoginManager shared = new GTLoginManager();
    /**
     * Label of the login type most recently started, from UserInfo.stringType; empty until a login
     * begins.
     */
    public static String currentloginType = "";
    /**
     * Set only by login(boolean); onActivityResult forwards to it. login(int, LoginListener)
     * builds its own local controller and leaves this field unchanged.
     */
    private static BaseLoginViewController loginForm;
    private LoginListener loginListener;

    /**
     * Shows the login UI without trying the saved user; login runs only after MainActivity reports
     * onReady.
     */
    public static void showLogin(Activity act, LoginListener listener) {
        Utils.setActivity(act);
        // Stored before MainActivity opens so the onReady callback and any form opened later
        // report to this listener.
        shared.loginListener = listener;
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(false);
            }
        });
    }

    /**
     * Same as showLogin, but login(true) may log the saved user straight back in instead of
     * showing the form.
     */
    public static void autoLogin(Activity act, LoginListener listener) {
        Utils.setActivity(act);
        shared.loginListener = listener;
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(true);
            }
        });
    }

    /**
     * Skips the login form and logs in with the given type once MainActivity is ready.
     */
    public static void directLogin(Activity act, final int loginType, LoginListener listener) {
        Utils.setActivity(act);
        shared.loginListener = listener;
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(loginType);
            }
        });
    }

    /**
     * Logs out saved users of types 1 to 6 except type 5, the type showProtectGuestForm treats as
     * a guest, so the guest record is left in place; then the stored last login type is removed.
     */
    public static void logout() {
        GTSocialManager.shared.logout();
        for (int i = 1; i <= 6; i++) {
            if (i != 5) {
                UserInfo userInfo = UserInfo.loadUserWithType(i);
                if (userInfo != null) userInfo.logout();
            }
        }
        Utils.removeModel("lastLoginType");
    }

    /**
     * Does nothing until login(boolean) has built a controller.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginForm != null) loginForm.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the controller by reflection from a fixed class name. With isAutoLogin and a saved
     * user of non-zero type, it logs in as that type without showing UI; no saved user, or type 0,
     * shows the form instead.
     */
    public static void login(boolean isAutoLogin) {
        String loginClass = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";
        loginForm = BaseLoginViewController.create(loginClass);
        if (loginForm != null) {
            loginForm.listener = shared.loginListener;
        } else {
            Utils.throwException(new Exception(loginClass + " not found."));
        }
        loginForm.isAutoLogin = isAutoLogin;
        if (isAutoLogin) {
            UserInfo userInfo = UserInfo.currentUser();
            if (null == userInfo) {
                showView();
            } else if (userInfo.type != 0) {
                currentloginType = UserInfo.stringType(userInfo.type);
                loginForm.login(userInfo.type);
            } else {
                showView();
            }
        } else {
            showView();
        }
    }

    /**
     * isShowFullUI on the controller chooses between full-screen and normal presentation.
     */
    private static void showView() {
        if (loginForm.isShowFullUI) {
            GTSDK.shared.presentControllerFullUI(loginForm);
        } else {
            GTSDK.shared.presentController(loginForm);
        }
    }

    /**
     * Records the type label, then delegates with the current shared listener.
     */
    public static void login(int loginType) {
        currentloginType = UserInfo.stringType(loginType);
        login(loginType, shared.loginListener);
    }

    /**
     * Replaces the shared listener, so forms opened later also report to this one, then logs in
     * without presenting the controller.
     */
    public static void login(int loginType, LoginListener listener) {
        shared.loginListener = listener;
        String loginClass = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";
        BaseLoginViewController loginForm = BaseLoginViewController.create(loginClass);
        if (loginForm != null) {
            loginForm.listener = listener;
        } else {
            Utils.throwException(new Exception(loginClass + " not found."));
        }
        loginForm.login(loginType);
    }

    /**
     * The form gets the shared listener, and the progress HUD is hidden once it is shown.
     */
    public static void showUpdateGuestForm() {
        UpdateGuestViewController updateViewController = new UpdateGuestViewController(R.layout.gt_update_guest_form);
        GTSDK.shared.presentController(updateViewController);
        updateViewController.listener = shared.loginListener;

        GTSDK.shared.hideHud();
    }

    /**
     * With isAuto false the protect form always appears. With isAuto true it appears only for a
     * type-5 user whose map flag is false, once the stored guest-login counter reaches
     * BootInfo.shared.protectAccountCounter; every other auto case goes to showUserNotification.
     * The counter is never reset here, so with a threshold of 3 the first two such calls go to the
     * notification step and the third and every later one show the form.
     */
    public static void showProtectGuestForm(boolean isAuto) {
        UserInfo userInfo = UserInfo.currentUser();

        if (isAuto) {
            if (userInfo.type == 5 && !userInfo.map) {
                int guestLoginCount = Utils.loadInt("counter_guest_login");
                // Incremented before the comparison, so the first counted login compares 1 against
                // the threshold.
                guestLoginCount++;
                Utils.saveInt(guestLoginCount, "counter_guest_login");

                if (guestLoginCount >= BootInfo.shared.protectAccountCounter) {
                    ProtectGuestViewController protectViewController = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
                    protectViewController.setup(isAuto, UserInfo.currentUser(), shared.loginListener);
                    GTSDK.shared.presentController(protectViewController);
                    GTSDK.shared.hideHud();
                } else {
                    showUserNotification(userInfo);
                }
            } else {
                showUserNotification(userInfo);
            }
        } else {
            ProtectGuestViewController protectViewController = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
            protectViewController.setup(isAuto, UserInfo.currentUser(), shared.loginListener);
            GTSDK.shared.presentController(protectViewController);
            GTSDK.shared.hideHud();
        }
    }

    public static void showUserNotification(final String url, final UserNotificationListener userNotificationListener) {
        UserNotificationViewController userNotificationViewController = new UserNotificationViewController(R.layout.gt_webview, url, userNotificationListener);
        GTSDK.shared.presentControllerFullUI(userNotificationViewController);
    }

    /**
     * Asks the server whether to show a popup for this user, then completes the login. Every path
     * (null response, show flag false, popup finished, page error, failed request) cuts the user
     * ID at its first '-', e.g. "123-abc" becomes "123", calls onSuccess and closes the SDK UI;
     * only a shown popup delays this until it ends.
     */
    public static void showUserNotification(final UserInfo userInfo) {
        GTSDK.shared.showHub();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("do", "Popup.show");
        params.put("os", "android");
        params.put("lang", Utils.getLocaleLanguage());
        params.put("userID", userInfo.userId);
        params.put("package", Utils.getActivity().getPackageName());

        Request.post(Utils.getRootURL(), params, new RequestListener() {

            @Override
            public void success(JSONObject object) {
                // A null response is handled like "no popup" and completes the login at once.
                if (object == null) {
                    userInfo.userId = userInfo.userId.split("-")[0];
                    shared.loginListener.onSuccess(userInfo);
                    GTSDK.shared.close();
                } else {
                    GTSDK.shared.hideHud();

                    // Missing keys give false and an empty string respectively, so the decision
                    // rests on the show flag.
                    Boolean isShow = object.optBoolean("show");
                    String url = object.optString("notify");

                    if (isShow && url != null) {
                        showUserNotification(url, new UserNotificationListener() {
                            @Override
                            public void onComplete() {
                                userInfo.userId = userInfo.userId.split("-")[0];
                                shared.loginListener.onSuccess(userInfo);
                                GTSDK.shared.close();
                            }

                            // A page that fails to load ends the popup like a failed request does.
                            @Override
                            public void onError(Error error) {
                                userInfo.userId = userInfo.userId.split("-")[0];
                                shared.loginListener.onSuccess(userInfo);
                                GTSDK.shared.close();
                            }
                        });
                    } else {
                        userInfo.userId = userInfo.userId.split("-")[0];
                        shared.loginListener.onSuccess(userInfo);
                        GTSDK.shared.close();
                    }
                }
            }

            // A failed request still reports success, so the notification step can never block a
            // login.
            @Override
            public void fail(Error error) {
                userInfo.userId = userInfo.userId.split("-")[0];
                shared.loginListener.onSuccess(userInfo);
                GTSDK.shared.close();
            }
        });
    }

    public static void showRecoveryGuestForm() {
        RecoveryGuestViewController recoveryViewController = new RecoveryGuestViewController(R.layout.gt_recovery_guest_form);
        recoveryViewController.listener = shared.loginListener;
        GTSDK.shared.presentController(recoveryViewController);
        GTSDK.shared.hideHud();
    }

    public static void showForgotPasswordForm() {
        ForgotPasswordViewController forgotViewController = new ForgotPasswordViewController(R.layout.gt_forgot_password_form);
        GTSDK.shared.presentController(forgotViewController);
    }

    public static void showSupportForm() {
        SupportViewController supportCTRL = new SupportViewController(R.layout.gt_support_form);
        GTSDK.shared.presentController(supportCTRL);
    }

    /**
     * An empty name gives the default adapter; otherwise the named class is loaded and built
     * through its public no-argument constructor. Any of the caught reflection failures is printed
     * and null is returned. A null name throws NullPointerException, and a class that is not a
     * ProtectGuestAdapter throws an uncaught ClassCastException.
     */
    public static ProtectGuestAdapter initAdapterProtectAccount(String name) {
        ProtectGuestAdapter adapter = null;
        if (name.isEmpty()) {
            adapter = new ProtectGuestAdapter();
        } else {
            try {
                Class<?> klass = Class.forName(name);
                Constructor<?> constructor = klass.getConstructor();
                constructor.setAccessible(true);
                adapter = (ProtectGuestAdapter) constructor.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return adapter;
    }

    /**
     * Works like initAdapterProtectAccount for the recovery adapter: an empty name gives the
     * default, and a reflection failure is printed and returns null.
     */
    public static RecoveryGuestAdapter initAdapterRecoverAccount(String name) {
        RecoveryGuestAdapter adapter = null;
        if (name.isEmpty()) {
            adapter = new RecoveryGuestAdapter();
        } else {
            try {
                Class<?> klass = Class.forName(name);
                Constructor<?> constructor = klass.getConstructor();
                constructor.setAccessible(true);
                adapter = (RecoveryGuestAdapter) constructor.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return adapter;
    }

    /**
     * Posts an EventButton.show request with the current user ID, or an empty ID when there is no
     * user, and shows buttons only when the response's show field equals "true" in any letter
     * case.
     */
    public static void showEventButton(final Activity activity, final EEventButtonPosition position) {
        String userID = "";
        if (GTSDK.currentUserInfo() != null)
            userID = GTSDK.currentUserInfo().userId;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("do", "EventButton.show");
        params.put("os", "android");
        params.put("userID", userID);


        String url = Utils.getRootURL();
        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                String showEventButton = object.optString("show");
                // Any other show value, including a missing one that reads as empty, is only
                // logged.
                if (!TextUtils.isEmpty(showEventButton) && showEventButton.equalsIgnoreCase("true")) {
                    ArrayList<EventButtonItem> listButton = new ArrayList<>();
                    try {
                        // getJSONArray throws when data is missing or not an array, and
                        // getJSONObject when an element is not an object; the try also covers the
                        // show call, so either failure shows nothing and only writes a log line.
                        JSONArray res = object.getJSONArray("data");
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject button = res.getJSONObject(i);
                            EventButtonItem temp = new EventButtonItem();
                            temp.show = button.optString("show");
                            temp.timeStamp = button.optString("timestamp");
                            temp.link = button.optString("link");
                            temp.index = button.optString("index");
                            temp.imageLink = button.optString("image");
                            temp.imageReddotLink = button.optString("image_reddot");
                            // The red-dot flag is true whenever a red-dot image link is present,
                            // regardless of other fields.
                            temp.isReddot = !TextUtils.isEmpty(temp.imageReddotLink);

                            listButton.add(temp);
                        }

                        // Called once with the full list, after every entry has been parsed.
                        EventButton.getInstance().show(activity, position, listButton);
                    } catch (JSONException e) {
                        Utils.printLog("showEventButton: " + e.getMessage());
                    }
                } else
                    Utils.printLog("showEventButton: " + showEventButton);
            }

            @Override
            public void fail(Error error) {
                // A request failure is only logged and no button is shown.
                Utils.printLog("Error: " + error.getMessage());
            }
        });
    }

    /**
     * Hides through the same EventButton singleton that showEventButton uses.
     */
    public static void hideEventButton() {
        EventButton.getInstance().hide();
    }
}
