package norlaBex;

import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The platform's part of a screen capture, which Robolectric lacks: the system's consent screen
 * hands back a projection token, the compositor mirrors the app's windows into the projection's
 * virtual display, and the frames read from an ImageReader have their pixel plane. Robolectric's
 * legacy graphics draw no pixels, so the mirrored frame is blank, at the screen's size.
 */
public final class ScreenCapture {

    private ScreenCapture() {
    }

    /** The consent screen's answer when the user accepts: it carries the projection token. */
    public static Intent accepted() {
        final Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "isValid":
                        case "canProjectVideo":
                            return true;
                        case "getTaskId":
                            return -1;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /** After the virtual display is made, the compositor posts a frame of the app's windows into it. */
    @Implements(MediaProjection.class)
    public static class MirroringProjection {
        @RealObject
        private MediaProjection real;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      final Surface surface, VirtualDisplay.Callback callback,
                                                      Handler handler) {
            VirtualDisplay display = reflector(ProjectionReflector.class, real)
                    .createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
            new Handler(Looper.getMainLooper()).post(() -> {
                Canvas canvas = surface.lockCanvas(null);
                for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                    window.draw(canvas);
                }
                surface.unlockCanvasAndPost(canvas);
            });
            return display;
        }
    }

    @ForType(MediaProjection.class)
    interface ProjectionReflector {
        @Direct
        VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                            VirtualDisplay.Callback callback, Handler handler);
    }

    /** A frame read from an ImageReader has one RGBA plane of the reader's size. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ImageWithPlanes extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            int width = image.getWidth();
            Object plane = ReflectionHelpers.callConstructor(planeType,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, width * 4),
                    ClassParameter.from(int.class, 4),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.allocateDirect(width * image.getHeight() * 4)));
            Object planes = Array.newInstance(planeType, 1);
            Array.set(planes, 0, plane);
            return planes;
        }
    }
}
