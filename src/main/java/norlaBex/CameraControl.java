package norlaBex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/**
 * Class-wide state is static: the last constructed instance's activity and layout serve every
 * static entry point called from Lua.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CameraControl {
    private static AppActivity context = null;
    private static FrameLayout baseLayer = null;

    private static Camera mCamera;
    public static CameraSurfaceView mPreview;
    public CameraControl(AppActivity appContext) {
        context = appContext;
    }
    public void setView(FrameLayout _layout) {
        baseLayer = _layout;
    }
    /**
     * Returns 1 with no side effects; the camera is opened only by addCameraView after the
     * permission check.
     */
    public static int initCamera() {
        return 1;
    }
    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        // Camera.open() opens the first back-facing camera. On failure the exception is printed
        // and null is returned, so callers must check for null.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }
    /**
     * Opens the camera preview once the CAMERA permission is held. On API 23+ without the grant it
     * only requests it, and onRequestPermissionsResult continues the work under request code 21.
     */
    public static void addCameraView(){
        Log.d("CameraControl", "addCameraView: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Must match the case 21 checked in onRequestPermissionsResult.
            int REQUEST_CODE_CAMERA = 21;
            String[] permissions = {
                    Manifest.permission.CAMERA
            };
            //验证是否许可权限
            int cameraPermission = ContextCompat.checkSelfPermission(CameraControl.context, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(permissions, REQUEST_CODE_CAMERA);
            } else {
                isPermission = true;
                afterPermissionDo();
            }
        } else {
            isPermission = true;
            afterPermissionDo();
        }
    }
    private static boolean isPermission = false;
    /**
     * The host activity must forward its permission results here; only request code 21 is handled.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 21: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    afterPermissionDo();
                } else {
                    isPermission = false;
                }
            }
            default:
                break;
        }
    }

    /**
     * Posts message 1 to the handler so that opening the camera and adding the view run on the
     * handler's looper thread, not the caller's.
     */
    private static void afterPermissionDo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(1, 1, 1, "addcamera");
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Holds a single pending Lua callback for the screen capture. A second takeArPhoto before the
     * result arrives overwrites the first.
     */
    private static int callBackfunId = 0;

    /**
     * The Lua function is released right after it is called, so each callback id can be invoked
     * only once.
     */
    private static void callBack(final int fun, final String param) {
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                System.out.print("cameraControl:callBack:::::" + param);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fun, param);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(fun);
            }
        });
    }

    /**
     * Calls fun with "1" when camera permission is missing or the API level is below 21, which has
     * no screen-capture service. Otherwise it starts the screen-capture consent screen, and the
     * answer comes back through onActivityResult under request code 20.
     */
    public static void takeArPhoto(final int fun){
        if(!isPermission){
            callBack(fun, "1");
            return;
        }
        callBackfunId = fun;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivityForResult(((MediaProjectionManager)context.getSystemService(context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 20);
        } else {
            callBack(fun, "1");
        }
    }

    /**
     * Does nothing unless permission was granted. Otherwise it queues message 2 so teardown runs
     * on the same thread that opened the camera.
     */
    public static void closeCamera() {
        if (isPermission) {
            System.out.print("closeCamera:::::::::::::::::::::::::");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage(2, 1, 1, "closeCamera");
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that initialises this class.
     * Message 1 opens the camera, message 2 closes it.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        //获取相机对象

                        mCamera = getCameraInstance();
                        if (mCamera != null) {
                            //相机预览对象
                            mPreview = new CameraSurfaceView(context, mCamera);
                            //设置竖屏
                            mCamera.setDisplayOrientation(90);
                            mCamera.cancelAutoFocus();
                            //框架布局对象添加视图
                            baseLayer.addView(mPreview);
                            // On API 26+ the activity's surface view is reloaded after the preview
                            // is added.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.reloadSurfaceView();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("openCamera", "openCamera:" + e.getMessage());
                    }
                    break;
                case 2:
                    try {
                        //判断相机对象是否为空
                        if (mCamera != null) {
                            //停止预览(必须遵循的顺序：setPreviewCallback(null)、stopPreview()、release())
                            mCamera.setPreviewCallback(null);
                            //停止预览
                            mCamera.stopPreview();
                            //释放资源
                            mCamera.release();
                            //状态置空
                            mCamera = null;
                        }
                        //判断相机视图对象是否为空
                        if (mPreview != null) {
                            //框架布局对象移除视图
                            baseLayer.removeView(mPreview);
                            //置空
                            mPreview = null;
                        }
                    } catch (Exception e) {
                        Log.e("closeCamera", "closeCamera:" + e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The host activity must forward results here. Code 20 is the screen-capture request from
     * takeArPhoto. The Lua callback receives the screenshot path on success, or "2" when the user
     * declines or no data comes back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 20:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Shotter shotter = new Shotter(context, data);
                    shotter.startScreenShot(new Shotter.OnShotListener() {
                        @Override
                        public void onFinish(String path) {
                            callBack(callBackfunId, path);
                        }
                    });
                } else {
                    callBack(callBackfunId, "2");
                }
                break;
        }
    }
}
