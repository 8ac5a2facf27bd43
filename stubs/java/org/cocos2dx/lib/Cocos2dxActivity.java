// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not available here): an Activity
// holding the frame layout the game adds its views to, with a plain SurfaceView in the place of the
// engine's GL view. There is no GL thread here, so runOnGLThread runs the task on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    /** The layout that holds the game's view; the game adds its own views on top of it. */
    protected FrameLayout mFrameLayout;
    /** Takes the place of the engine's GL view (nothing is drawn on it here). */
    protected SurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new SurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    /** Runs the task on the thread the game's Lua code lives on: the UI thread here. */
    public void runOnGLThread(Runnable runnable) {
        // Cocos2d-x queues the task on its GL view's render thread instead.
        runOnUiThread(runnable);
    }
}
