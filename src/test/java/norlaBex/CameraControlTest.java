package norlaBex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import host.GameTestRunner;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
@Config(shadows = {ScreenCapture.MirroringProjection.class, ScreenCapture.ImageWithPlanes.class})
public class CameraControlTest {
    private AppActivity game;
    private FrameLayout base;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Cocos2dxLuaJavaBridge.calls.clear();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        game = Host.launch(AppActivity.class, null);
        base = (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void tearDown() throws Exception {
        CameraControl.closeCamera();
        Host.waitFor(() -> CameraControl.mPreview == null);
    }

    /** The system's permission screen answers the game's camera request. */
    private void answer(int result) {
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        if (result == PackageManager.PERMISSION_GRANTED) Host.grant(asked);
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private CameraSurfaceView openCamera() throws Exception {
        CameraControl.addCameraView();
        answer(PackageManager.PERMISSION_GRANTED);
        Host.waitFor(() -> CameraControl.mPreview != null);
        return CameraControl.mPreview;
    }

    private Intent consentScreen() {
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        MediaProjectionManager projections = (MediaProjectionManager) game.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        assertEquals(projections.createScreenCaptureIntent().getComponent(), started.getComponent());
        return started;
    }

    @Test
    public void addCameraViewAsksThePermissionThenPreviewsTheCameraUntilClosed() throws Exception {
        CameraSurfaceView preview = openCamera();
        // The preview lies under the game's view, which was put back on top.
        assertEquals(2, base.getChildCount());
        assertSame(preview, base.getChildAt(0));
        assertTrue(base.getChildAt(1) instanceof SurfaceView);

        // The window system creates the preview's surface.
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(preview, "mCamera"));
        assertTrue(camera.isPreviewing());
        assertSame(holder, camera.getPreviewDisplay());
        assertEquals(90, camera.getDisplayOrientation());

        CameraControl.closeCamera();
        Host.waitFor(() -> CameraControl.mPreview == null);
        assertTrue(camera.isReleased());
        assertFalse(camera.isPreviewing());
        assertEquals(1, base.getChildCount());
    }

    @Test
    public void takeArPhotoCapturesTheScreenAndCallsBackWithTheScreenshotPath() throws Exception {
        openCamera();
        CameraControl.takeArPhoto(7);
        shadowOf(game).receiveResult(consentScreen(), Activity.RESULT_OK, ScreenCapture.accepted());
        Host.waitFor(() -> Cocos2dxLuaJavaBridge.calls.size() == 2);

        String call = Cocos2dxLuaJavaBridge.calls.get(0);
        assertTrue(call, call.startsWith("callLuaFunctionWithString(7, " + game.getFilesDir() + "/screenshot_"));
        assertEquals("releaseLuaFunction(7)", Cocos2dxLuaJavaBridge.calls.get(1));
        Bitmap shot = BitmapFactory.decodeFile(call.substring(call.indexOf(", ") + 2, call.length() - 1));
        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, shot.getWidth() + "x" + shot.getHeight());
    }

    @Test
    public void withoutTheCameraTheArPhotoAnswers1AndARefusedCaptureAnswers2() throws Exception {
        CameraControl.addCameraView();
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(CameraControl.mPreview);
        CameraControl.takeArPhoto(3);
        assertEquals(Arrays.asList("callLuaFunctionWithString(3, 1)", "releaseLuaFunction(3)"),
                Cocos2dxLuaJavaBridge.calls);

        openCamera();
        CameraControl.takeArPhoto(4);
        shadowOf(game).receiveResult(consentScreen(), Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> Cocos2dxLuaJavaBridge.calls.size() == 4);
        assertEquals(Arrays.asList("callLuaFunctionWithString(4, 2)", "releaseLuaFunction(4)"),
                Cocos2dxLuaJavaBridge.calls.subList(2, 4));
    }
}
