package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.util.ArrayList;

import myshare.MyShare;
import norlaBex.CameraControl;
import vng.com.gtsdk.GTSDK;

/**
 * The game's activity. It creates the helpers the Lua code calls (share and camera), forwards
 * permission and activity results to the camera helper, and initialises the SDK.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity instance;
    private CameraControl cameraControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        new MyShare(this);
        cameraControl = new CameraControl(this);
        cameraControl.setView(mFrameLayout);

        // The SDK asks for storage itself; the camera helper asks for the camera when it is used.
        GTSDK.INIT(this, new ArrayList<String>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                Log.d("AppActivity", "GTSDK init complete");
            }

            @Override
            public void onFail(int code, String message) {
                Log.d("AppActivity", "GTSDK init failed: " + code + " " + message);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraControl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cameraControl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls the Lua function with value on the GL thread, then releases it, so funcId is
     * single-use.
     */
    public static void luaCallback(final int funcId, final String value) {
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
            }
        });
    }

    /** Puts the game's surface view back above the camera preview that was added after it. */
    public void reloadSurfaceView() {
        mFrameLayout.removeView(mGLSurfaceView);
        mGLSurfaceView.setZOrderMediaOverlay(true);
        mFrameLayout.addView(mGLSurfaceView);
    }
}
