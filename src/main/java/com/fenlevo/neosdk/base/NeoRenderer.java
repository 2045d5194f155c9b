/*
 * Finds the device's OpenGL renderer name and remembers it. getRenderer(Activity, RelativeLayout)
 * adds a tiny GLSurfaceView. When its surface is created, its renderer reads GL_RENDERER on the GL
 * thread and passes it to setRenderer, which stores it in memory and in preferences. The
 * no-argument getRenderer() returns the memory value or falls back to preferences, so it has a
 * value only once a probe has finished, in this run or an earlier one. Both storage paths need
 * NeoManager's context.
 */
package com.fenlevo.neosdk.base;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils;
import com.fenlevo.neosdk.module.NeoManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NeoRenderer {

    private static NeoRenderer neoRenderer;
    private String renderer;

    private NeoRenderer() {

    }

    public static NeoRenderer getInstance() {
        if (neoRenderer == null) {
            neoRenderer = new NeoRenderer();
        }
        return neoRenderer;
    }

    public void getRenderer(final Activity act, RelativeLayout view) {

        // Checks only the in-memory field, so a value saved in preferences but not yet loaded
        // still starts a new probe.
        if (TextUtils.isEmpty(renderer)) {
            NeoLog.i("#####GL_RENDERER renderer is null  ");
            NeoGLSurfaceView mGLSurfaceView = new NeoGLSurfaceView(act);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // One dip is scaled by screen density and truncated: at density 2.75 the view is 2 px
            // square.
            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());
            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());

            // -1 equals RelativeLayout.TRUE, centring the probe horizontally.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            params.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 0, act.getResources().getDisplayMetrics());
            view.addView(mGLSurfaceView, params);

        } else {
            NeoLog.e("#####GL_RENDERER renderer is");
        }
    }


    /**
     * Inside this inner class, setRenderer resolves to the outer NeoRenderer's method, because the
     * class declares none of its own.
     */
    class GetRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            NeoLog.i("GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
            setRenderer(gl.glGetString(GL10.GL_RENDERER));
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }
    }

    class NeoGLSurfaceView extends GLSurfaceView {
        GetRenderer mRenderer;

        public NeoGLSurfaceView(Context context) {
            super(context);
            // Asks for 8 bits per RGBA channel with no depth or stencil buffer. GLSurfaceView
            // requires this call before setRenderer, which starts the GL thread.
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            mRenderer = new GetRenderer();
            this.setRenderer(mRenderer);


        }
    }

    /**
     * Uses the memory value first, then the preference (caching it on success); returns null or
     * empty when neither has one.
     */
    public String getRenderer() {
        if (!TextUtils.isEmpty(renderer)) {
            return renderer;
        } else if (!TextUtils.isEmpty(PreferencesUtils.readFromPreferences(NeoManager.getInstance().getContext(), Constants.NEO_RENDERER, Constants.NEO_RENDERER))) {
            renderer = PreferencesUtils.readFromPreferences(NeoManager.getInstance().getContext(), Constants.NEO_RENDERER, Constants.NEO_RENDERER);
            return renderer;
        } else {
            return renderer;
        }
    }

    public void setRenderer(String renderer) {
        // Uses Constants.NEO_RENDERER as both file name and key, matching the reads in
        // getRenderer().
        PreferencesUtils.savePreferences(NeoManager.getInstance().getContext(), Constants.NEO_RENDERER, Constants.NEO_RENDERER, renderer);
        this.renderer = renderer;
    }
}
