/*
 * Connects the SDK's social layer to the Facebook Android SDK for login, profile and friend
 * lookup, game requests and link or photo sharing. Each public static entry point looks up the
 * registered module in GTSocialManager, stores the activity with Utils.setActivity, waits for
 * MainActivity.show to report ready and then calls a private instance method; with no module
 * registered it calls doNotSupportModule instead. Most instance methods first run login, which
 * reuses an unexpired current access token or starts a Facebook login, and pass the token on in a
 * map under "token". Every callback from the login manager and the dialogs is registered on one
 * static CallbackManager, so the host must forward onActivityResult for any result to arrive.
 * Outcomes go to the caller's SocialListener, and GTSDK.shared.close() is called when a flow ends.
 */
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * Callers reach instances only through the static methods, which cast the SocialModule that
 * GTSocialManager holds for this class rather than constructing one.
 */
public class GTFacebookSocial extends SocialModule {
    /**
     * Static and created lazily in the constructor only while null, so all instances share one
     * manager; every registerCallback in this class and onActivityResult use it.
     */
    public static CallbackManager facebookCallbackManager = null;

    /**
     * The config must hold "facebookAppId"; that value is kept in socialAppID and compared with
     * the manifest meta-data com.facebook.sdk.ApplicationId. A missing key (JSONException) or an
     * empty or different manifest value is handed to Utils.throwException, e.g. config "123"
     * against manifest "456" fails the equals test.
     */
    public GTFacebookSocial(Activity act, JSONObject social_config){
        try {
            socialAppID = social_config.getString("facebookAppId");

            //check facebook id in android mainfest
            String manifestFBID = vng.com.gtsdk.core.helper.Log.getMetadata(act, "com.facebook.sdk.ApplicationId");
            // The isEmpty test matters only when socialAppID is itself empty: an empty config
            // value and an empty manifest value pass equals but are still rejected here.
            if(manifestFBID.isEmpty()|| !manifestFBID.equals(socialAppID)){
                Utils.throwException(new Exception("com.facebook.sdk.ApplicationId incorrect"));
            }

        } catch (JSONException ex) {
            Utils.throwException(ex);
        }

        // Later instances keep the existing manager, so callbacks already registered on it stay in
        // place.
        if(facebookCallbackManager == null){
            facebookCallbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public void login(SocialListener<HashMap<String, Object>> listener) {
        // With a current token that is not expired, no login UI is shown and the caller gets the
        // same one-entry map that fbLogin builds, so success handlers can cast result.get("token")
        // whichever path ran.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("token", token);
            listener.onSuccess(result);
            return;
        }

        // Absent or expired tokens both fall through to an interactive Facebook login.
        fbLogin(listener);
    }

    @Override
    public void logout() {
        // Ends the LoginManager session and then clears the current token, so the next login call
        // finds no token and shows the Facebook login again.
        LoginManager.getInstance().logOut();
        AccessToken.setCurrentAccessToken(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Entry point: remembers act through Utils.setActivity so later login and dialogs use it, and
     * runs the private getProfile only once MainActivity reports ready. With no registered module,
     * doNotSupportModule runs and listener is never called.
     */
    public static void getProfile(Activity act, final SocialListener<SocialUserInfo> listener){
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if(social != null){
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTFacebookSocial fbSocial = (GTFacebookSocial)social;
                    fbSocial.getProfile(listener);
                }
            });
        }
        else{
            SocialModule.doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Logs in or reuses the token, then sends a GET for the "me" Graph node. The hub is shown only
     * after login succeeds, and close() runs on every outcome: after the Graph callback, on login
     * failure and on cancel.
     */
    private void getProfile(final SocialListener<SocialUserInfo> listener){
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                GTSDK.shared.showHub();

                // The cast holds because both login paths store an AccessToken under "token".
                final AccessToken token = (AccessToken)result.get("token");
                Bundle parameters = new Bundle();;
                // Email and birthday are read with optString below, so absent ones become empty
                // strings; a missing id, name or picture.data.url throws JSONException, which the
                // catch turns into onFail.
                parameters.putString("fields", "id,name,picture,birthday,email");

                GraphRequest request = new GraphRequest(
                        token,
                        "me",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                try {
                                    // Only HTTP 200 is parsed; any other status takes the error
                                    // branch, which prefers the Graph error message and falls back
                                    // to the localized connection error string.
                                    if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK){
                                        JSONObject obj = response.getJSONObject();

                                        SocialUserInfo socialInfo = new SocialUserInfo();
                                        socialInfo.userID = obj.getString("id");
                                        socialInfo.name = obj.getString("name");
                                        socialInfo.email = obj.optString("email");
                                        socialInfo.birthday = obj.optString("birthday");
                                        // The picture field nests its URL, e.g.
                                        // {"picture":{"data":{"url":"U"}}} gives avatarImageURL U.
                                        JSONObject pic = obj.getJSONObject("picture");
                                        JSONObject data = pic.getJSONObject("data");
                                        socialInfo.avatarImageURL = data.getString("url");

                                        listener.onSuccess(socialInfo);
                                    }
                                    else{
                                        FacebookRequestError error = response.getError();
                                        if(error != null){
                                            listener.onFail(error.getErrorMessage());
                                        }else {
                                            listener.onFail(Utils.getString(R.string .mess_error_connection));
                                        }
                                    }

                                } catch (Exception ex) {
                                    // Any exception while reading the status or parsing, including
                                    // a missing required field, is reported by its message, so the
                                    // listener gets onFail and never onSuccess for that response.
                                    listener.onFail(ex.getMessage());
                                }
                                // Outside the try, so the hub shown before the request is closed
                                // after success, failure or exception alike.
                                GTSDK.shared.close();
                            }
                        });
                // Asynchronous: getProfile returns before the listener is called, and results
                // arrive only in the callback above.
                request.executeAsync();
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * offset and count are passed unchanged to the Graph request as its paging values.
     */
    public static void getFriends(Activity act, final int offset,final int count, final SocialListener<SocialUserInfo[]> listener){
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if(social != null){
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTFacebookSocial fbSocial = (GTFacebookSocial)social;
                    fbSocial.getFriend(offset, count, listener);
                }
            });
        }
        else{
            SocialModule.doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Same flow as getProfile but on "me/friends"; limit and offset are sent as strings, e.g.
     * offset 20 and count 10 ask for up to ten friends after skipping the first twenty.
     */
    private void getFriend(final int offset,final int count,  final SocialListener<SocialUserInfo[]> listener){
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                GTSDK.shared.showHub();

                final AccessToken token = (AccessToken)result.get("token");
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture,birthday,email");
                // count + "" turns the int into text; a count of 0 is sent as "0".
                parameters.putString("limit", count + "");
                parameters.putString("offset", offset + "");

                GraphRequest request = new GraphRequest(
                        token,
                        "me/friends",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                try {
                                    if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        JSONObject obj = response.getJSONObject();
                                        // The friend entries sit in the response's "data" array; a
                                        // response without it throws and ends in onFail.
                                        JSONArray array = obj.getJSONArray("data");
                                        // This local count shadows the parameter and is the number
                                        // of entries actually returned, which may be below the
                                        // limit asked for; sizing the array to it leaves no null
                                        // slots, and an empty "data" array gives a zero-length
                                        // result.
                                        int count = array.length();
                                        SocialUserInfo[] results = new SocialUserInfo[count];
                                        for (int i = 0; i < count; ++i) {
                                            JSONObject item = array.getJSONObject(i);

                                            SocialUserInfo socialInfo = new SocialUserInfo();
                                            socialInfo.userID = item.getString("id");
                                            socialInfo.name = item.getString("name");
                                            socialInfo.email = item.optString("email");
                                            socialInfo.birthday = item.optString("birthday");
                                            // Each friend needs picture.data.url; one entry
                                            // lacking it throws, and the whole call fails through
                                            // the catch with no partial list delivered.
                                            JSONObject pic = item.getJSONObject("picture");
                                            JSONObject data = pic.getJSONObject("data");
                                            socialInfo.avatarImageURL = data.getString("url");

                                            results[i] = socialInfo;
                                        }

                                        listener.onSuccess(results);
                                    } else {
                                        FacebookRequestError error = response.getError();
                                        if (error != null) {
                                            listener.onFail(error.getErrorMessage());
                                        } else {
                                            listener.onFail(Utils.getString(R.string.mess_error_connection));
                                        }
                                    }

                                } catch (Exception ex) {
                                    listener.onFail(ex.getMessage());
                                }
                                GTSDK.shared.close();
                            }
                        });
                request.executeAsync();
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    public static void inviteFriends(Activity act, final String message, final SocialFriendType friendType, final SocialListener<String[]> listener){
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if(social != null){
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTFacebookSocial fbSocial = (GTFacebookSocial)social;
                    fbSocial.inviteFriends(message, friendType, listener);
                }
            });
        }
        else{
            SocialModule.doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Logs in, then opens a GameRequestDialog on the activity stored by Utils.setActivity and
     * returns the chosen recipients' ids. No hub is shown in this flow, yet close() still runs on
     * each outcome.
     */
    private void inviteFriends(final String message, final SocialFriendType friendType, final SocialListener<String[]> listener){

        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onSuccess(HashMap<String, Object> result) {
                // Utils.getActivity returns the activity the static entry point stored, so this
                // dialog opens over the caller's screen.
                GameRequestDialog requestDialog = new GameRequestDialog(Utils.getActivity());
                // Registered before show, so the result delivered through onActivityResult on the
                // shared manager finds a handler.
                requestDialog.registerCallback(facebookCallbackManager,
                        new FacebookCallback<GameRequestDialog.Result>() {
                            public void onSuccess(GameRequestDialog.Result result) {
                                List<String> friendIDs = result.getRequestRecipients();
                                // toArray(new String[0]) allocates an array sized to the list;
                                // with no recipients the listener receives a zero-length array.
                                String [] rs = friendIDs.toArray(new String[0]);
                                listener.onSuccess(rs);
                                GTSDK.shared.close();
                            }

                            public void onCancel() {
                                listener.onCancel();
                                GTSDK.shared.close();
                            }

                            public void onError(FacebookException error) {
                                listener.onFail(error.getMessage());
                                GTSDK.shared.close();
                            }

                        });

                GameRequestContent content;
                // APP_NON_USERS and APP_USERS map to the matching Facebook filter; any other value
                // builds content with only the message. friendType must be non-null because equals
                // is called on it.
                if(friendType.equals(SocialFriendType.APP_NON_USERS)){
                    content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                            .build();
                }
                else if(friendType.equals(SocialFriendType.APP_USERS)){
                    content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .setFilters(GameRequestContent.Filters.APP_USERS)
                            .build();
                }
                else{
                    content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .build();
                }
                requestDialog.show(content);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * The bitmap is checked inside onReady: null reports "Your bitmap is null" and calls close()
     * without logging in. Otherwise bitmap and caption are packed into a SharePhoto that the
     * private sharePhoto copies.
     */
    public static void sharePhoto(Activity act, final Bitmap bitmap, final String caption, final SocialListener<Object> listener){
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if(social != null){
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    if(bitmap != null) {
                        GTFacebookSocial fbSocial = (GTFacebookSocial)social;

                        SharePhoto model = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .setCaption(caption)
                                .build();
                        fbSocial.sharePhoto(model, listener);
                    }
                    else{
                        String mess = "Your bitmap is null";
                        listener.onFail(mess);
                        GTSDK.shared.close();
                    }

                }
            });
        }
        else{
            SocialModule.doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * After login, shows the hub and an AUTOMATIC-mode ShareDialog when photo content can be
     * shown. Otherwise an alert with the localized no-app message appears and close() runs when
     * its cancel action is handled.
     */
    private void sharePhoto(final SharePhoto model, final SocialListener<Object> listener){
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {

                if(ShareDialog.canShow(SharePhotoContent.class)){

                    GTSDK.shared.showHub();

                    ShareDialog dialog = new ShareDialog(Utils.getActivity());

                    // readFrom copies the bitmap and caption of model into a fresh SharePhoto,
                    // which becomes the content's only photo.
                    SharePhoto photo = new SharePhoto.Builder()
                            .readFrom(model)
                            .build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    dialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    // The outcome reaches this callback through onActivityResult on the shared
                    // manager; a success passes the Sharer.Result to the listener typed as Object.
                    dialog.registerCallback(facebookCallbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    listener.onSuccess(result);
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onCancel() {
                                    listener.onCancel();
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    listener.onFail(error.getMessage());
                                    GTSDK.shared.close();
                                }
                            });

                }else{
                    //app not support
                    String messate = Utils.getString(R.string.mess_no_app, "Facebook");
                    // On this path the listener gets no call at all; only close() runs once the
                    // alert's cancel action is handled.
                    Utils.showAlert(messate, R.string.button_cancel, new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            GTSDK.shared.close();
                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * Builds a link on the SDK's server and shares it. The hub is shown before login, and the
     * Facebook app id plus the current user's userId and sessionId travel with the link, title,
     * image and description.
     */
    public static void shareLink(Activity act, final String redirectLink, final String imageURL, final String title, final String description, final SocialListener<Object> listener){
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if(social != null){
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();

                    //generate share link
                    String fbID = FacebookSdk.getApplicationId();
                    // With no signed-in user, both userId and sessionId become empty strings
                    // rather than null, so every dict value below stays a string.
                    UserInfo userInfo = UserInfo.currentUser();
                    String userId, sessionId;
                    if(userInfo == null){
                        userId = "";
                        sessionId = "";
                    }
                    else{
                        userId = userInfo.userId;
                        sessionId = userInfo.sessionId;
                    }

                    // The inputs go in this fixed order: link, title, description, image URL, user
                    // id, session id; the result is sent as "sig".
                    String sig = nH.lookupStrings(new String[]{redirectLink, title, description, imageURL, userId, sessionId});

                    // Utils.generateShareParam turns these entries into the segment appended after
                    // "/api-v2/share.php/", giving links of the form root URL +
                    // "/api-v2/share.php/" + param.
                    HashMap<String, String> dict = new HashMap<>();
                    dict.put("device_os",   "ANDROID");
                    dict.put("url",         redirectLink);
                    dict.put("title",       title);
                    dict.put("img",         imageURL);
                    dict.put("desc",        description);

                    dict.put("app_id",      fbID);
                    dict.put("uid",         userId);
                    dict.put("session",     sessionId);
                    dict.put("sig",         sig);

                    String param = Utils.generateShareParam(dict);
                    String shareLink = Utils.getRootURL() + "/api-v2/share.php/"+param;
                    //end generate

                    Utils.printLog("share link: " + shareLink);
                    GTFacebookSocial fbSocial = (GTFacebookSocial)social;
                    fbSocial.shareLink(shareLink, listener);
                }
            });
        }
        else{
            SocialModule.doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Shares link as given, without the server link, user data or sig that shareLink adds; the hub
     * is shown before the private shareLink logs in.
     */
    public static void customShareLink(Activity act, final String link, final SocialListener<Object> listener){
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if(social != null){
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    GTFacebookSocial fbSocial = (GTFacebookSocial)social;
                    fbSocial.shareLink(link, listener);
                }
            });
        }
        else{
            SocialModule.doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Shared by shareLink and customShareLink: the link, parsed by Uri.parse, is the content's
     * only field. The caller showed the hub before login, so every outcome here ends in close().
     */
    private void shareLink(final String link, final SocialListener<Object> listener){
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {

                // Same capability check and no-app alert as sharePhoto, here for link content; in
                // the alert case the listener is not called.
                if(ShareDialog.canShow(ShareLinkContent.class)){
                    Uri uri = Uri.parse(link);
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(uri)
                            .build();
                    ShareDialog dialog = new ShareDialog(Utils.getActivity());
                    dialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    dialog.registerCallback(facebookCallbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    listener.onSuccess(result);
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onCancel() {
                                    listener.onCancel();
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    listener.onFail(error.getMessage());
                                    GTSDK.shared.close();
                                }
                            });
                }else{
                    //app not support
                    String messate = Utils.getString(R.string.mess_no_app, "Facebook");
                    Utils.showAlert(messate, R.string.button_cancel, new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            GTSDK.shared.close();
                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * Registers the login callback on the shared manager, then starts a login asking for
     * public_profile, user_friends and email on the activity from Utils.getActivity. A success
     * wraps the new token under "token", the same map shape login builds for a reused token.
     */
    private void fbLogin(final SocialListener<HashMap<String, Object>> listener){

        List<String> permissions = Arrays.asList("public_profile","user_friends","email");
        LoginManager mgr = LoginManager.getInstance();
        mgr.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("token", loginResult.getAccessToken());
                listener.onSuccess(result);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // Error text is taken with getLocalizedMessage, whereas the dialog callbacks use
                // getMessage.
                listener.onFail(error.getLocalizedMessage());
            }
        });
        // Comes after registerCallback so the result arriving through onActivityResult reaches the
        // callback above.
        mgr.logInWithReadPermissions(Utils.getActivity(), permissions);
    }

    /**
     * Unlike the other entry points that share, this one shows the hub and runs shareFeed without
     * calling login first.
     */
    public static void shareFacebookFeed(Activity activity, final String contentURL, final String contentTitle, final String imageURL, final String contentDescription, final SocialListener<Sharer.Result> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(activity);
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    GTFacebookSocial fbSocial = (GTFacebookSocial) social;
                    fbSocial.shareFeed(contentURL, contentTitle, imageURL, contentDescription, listener);
                }
            });
        } else {
            SocialModule.doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Builds link content from title, description, content URL and image URL, each URL parsed with
     * Uri.parse. If link content cannot be shown, the listener gets a fixed English message and
     * close() runs, rather than the alert used by shareLink.
     */
    private void shareFeed(final String contentURL, final String contentTitle, final String imageURL, final String contentDescription, final SocialListener<Sharer.Result> listener) {
        ShareDialog shareDialog = new ShareDialog(Utils.getActivity());
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setContentUrl(Uri.parse(contentURL))
                    .setImageUrl(Uri.parse(imageURL))
                    .build();

            // Registered before show so the outcome arriving through onActivityResult has a
            // handler; each branch closes the hub shown by shareFacebookFeed.
            shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onSuccess(result);
                    GTSDK.shared.close();
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onFail(error.getMessage());
                    GTSDK.shared.close();
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                    GTSDK.shared.close();
                }
            });
            // Called without a mode, unlike sharePhoto and shareLink, which pass
            // ShareDialog.Mode.AUTOMATIC.
            shareDialog.show(linkContent);
        } else {
            //app not support
            listener.onFail("Cannot use share function!Please update Facebook application.");
            GTSDK.shared.close();
        }
    }

}
