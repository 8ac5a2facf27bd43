package myshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.FileUtils;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

/**
 * 处理分享
 */
public class MyShare  {

    /**
     * A value of -1 means no callback. callBack skips -1, but AppActivity.luaCallback is called
     * with these ids without that check.
     */
    public static int shareCallbackId = -1;
    public static int shareFailCallbackId = -1;

    private static AppActivity context;
    // 是否初始化分享SDKS
    private static boolean is_init = false;
    private static boolean is_share = false;

    public MyShare(AppActivity appContext) {
        context = appContext;
    }

    /**
     * Only sets the init flag; data is ignored.
     */
    public static void initApp(final String data) {

        if (!is_init) {
            is_init = true;
        }
    }

    public static void oneKeyShare(final int beginFunc, final int func, final String data) {
    }

    /**
     * data is a JSON object. "type" (2 = picture, 4 = web page) and "failCallback" are numeric
     * strings. A non-numeric value throws, is caught below, and nothing is shared or called back.
     */
    public static void shareToPlatform(final int func, final String data, final String platformName) {
        try {
            JSONObject json = new JSONObject(data);

            logUtils("shareToPlatform: onBegin platformName=" + platformName);
            shareCallbackId = func;
            int type = 0;
            if (json.has("type")) {
                type = Integer.parseInt(json.optString("type"));
            }
            // Reset on every call so a fail id from an earlier share is never reused.
            shareFailCallbackId = -1;
            if (json.has("failCallback")) {
                shareFailCallbackId = Integer.parseInt(json.optString("failCallback"));
            }
            if (platformName.equals("Facebook")) {
                switch (type) {
                    // picture share
                    case 2:

                        // A local image file takes priority over image_url. If the file cannot be
                        // decoded, nothing is shared and no callback fires.
                        if (json.has("image")) {
                            String imgFile = json.optString("image");
                            Bitmap image = FileUtils.decodeFile(imgFile);
                            if (image != null) {
                                shareImageToFacebook(context, image, json.optString("text"));
                            }
                            logUtils("shareToPlatform picture --> " + imgFile);
                        } else if (json.has("image_url")) {
                            String imgUrl = json.optString("image_url");
                            shareURLToFacebook(context, "", imgUrl, "", "");

                            logUtils("shareToPlatform picture --> " + imgUrl);

                        } else //not support
                        {
                            // With neither image nor image_url there is no share and is_share
                            // stays unchanged.
                            return;
                        }
                        break;

                    // web page share
                    case 4:
                        String url = json.optString("url");
                        shareURLToFacebook(context, url, json.optString("image_url"), json.optString("title"), json.optString("text"));
                        break;
                    default:
                        break;
                }
                // Set for any Facebook request that reaches here, including unknown types that
                // shared nothing.
                is_share = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getSharePlatformInfo() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    /**
     * Runs on the UI thread and releases the Lua function afterwards, so rhand is single-use.
     */
    private static void callBack(final int rhand, final String state) {
        if (rhand == -1) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rhand, state);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(rhand);
            }
        });
    }

    private static void setPlatformInfo(String name, String params, String backurl, String remark) {
    }


    /**
     * Success reports "0" to shareCallbackId, cancel reports "1", and failure passes the SDK
     * message, the last two to shareFailCallbackId.
     */
    private static void shareURLToFacebook(final Activity activity, String link, String imageUrl, String title, String description) {
        GTFacebookSocial.shareLink(activity, link, imageUrl, title, description, new SocialListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                AppActivity.luaCallback(shareCallbackId, "0");
            }

            @Override
            public void onFail(String message) {
                logUtils("shareImageToFacebook --> " + message);
                AppActivity.luaCallback(shareFailCallbackId, message);
            }

            @Override
            public void onCancel() {
                AppActivity.luaCallback(shareFailCallbackId, "1");
            }
        });
    }

    private static void shareImageToFacebook (final Activity activity,Bitmap image, String caption) {
        logUtils("shareImageToFacebook --> " + image);
        GTFacebookSocial.sharePhoto(activity, image, caption, new SocialListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                AppActivity.luaCallback(shareCallbackId, "0");
            }

            @Override
            public void onFail(String message) {
                logUtils("shareImageToFacebook onFail --> " + message);
                AppActivity.luaCallback(shareFailCallbackId, message);
            }

            @Override
            public void onCancel() {
                AppActivity.luaCallback(shareFailCallbackId, "1");
            }
        });
    }

    private static void showToastUtils(String msg) {
    }
    private static void logUtils(String msg){
        Log.d("MyShare", msg);
    }


}
