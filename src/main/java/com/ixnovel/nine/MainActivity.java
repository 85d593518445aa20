/*
 * Sets up a full-screen portrait activity that hosts an OpenGL view driven by glRenderer, with an
 * ad banner laid over its bottom edge. Before any view is built it copies every top-level asset
 * into the app's files directory and points user.dir there. Touch, back-button and lifecycle
 * events are forwarded to the renderer, and touch and back calls take the renderer's lock so they
 * never overlap a frame step on the GL thread. The wake lock and the renderer's paused flag follow
 * onPause and onResume.
 */
package com.ixnovel.nine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity {
    GLSurfaceView glSurfaceView;
    glRenderer Rend;
    AdView adView;
    PowerManager.WakeLock wl;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the GL view exists, so the copied files and user.dir are in place before the
        // renderer's init runs on the GL thread.
        copyAssets();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held while the activity is in front: released on pause, taken again on resume.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Bubbles");
        // Not reference counted, so the acquire here plus the one in onResume are both undone by a
        // single release in onPause.
        wl.setReferenceCounted(false);
        wl.acquire();

        glSurfaceView = new GLSurfaceView(this);
        Rend = new glRenderer(getResources());
        // Setting the renderer starts the GL thread that later calls onSurfaceCreated and
        // onDrawFrame.
        glSurfaceView.setRenderer(Rend);

        adView = new AdView(this);
        adView.setAdUnitId( "YOUR_AD_UNIT_ID");
        adView.setAdSize( AdSize.SMART_BANNER );
        adView.setBackgroundColor( Color.rgb(217,217,255) );

        FrameLayout fl = new FrameLayout(this);
        // The GL view is added first so it fills the frame; the ad view added after it is drawn on
        // top.
        fl.addView(glSurfaceView);
        FrameLayout.LayoutParams adsParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        fl.addView(adView, adsParams);

        setContentView(fl);

        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
        adView.loadAd(adRequest.build());

    }

    /**
     * A failure on one file closes whatever streams are open and moves on to the next file, so one
     * bad entry does not stop the rest.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
        }

        ContextWrapper contextWrapper = new ContextWrapper(this);
        InputStream in = null;
        OutputStream out = null;
        for(String filename : files) {
            try {
                in = assetManager.open(filename);
                File outFile = new File(contextWrapper.getFilesDir().getPath(), filename);
                // Deleting first makes each launch overwrite the previous copy.
                outFile.delete();
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch(IOException e) {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch(IOException ignored) {
                }
                in = null;
                out = null;
            }
        }
        // Point user.dir at the directory holding the copied assets
        System.setProperty("user.dir", contextWrapper.getFilesDir().getPath());
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; a 2500-byte file is written as 1024,
        // 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @SuppressLint("Wakelock")
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        adView.destroy();
        wl.release();
        Rend.pause();
        super.onDestroy();
    }


    public boolean onTouchEvent(MotionEvent event) {
        // Held across all three checks so a frame step cannot run between them.
        Rend._mutex.lock();

        int Action = event.getAction();

        // Each action maps to at most one renderer call; any other action is consumed without one.
        if (Action == MotionEvent.ACTION_POINTER_DOWN || Action == MotionEvent.ACTION_DOWN)
            Rend.mouseLeftDown((int)event.getX(), (int)event.getY() - glSurfaceView.getTop());

        if (Action == MotionEvent.ACTION_POINTER_UP || Action == MotionEvent.ACTION_UP || Action == MotionEvent.ACTION_OUTSIDE)
            Rend.mouseLeftUp((int)event.getX(), (int)event.getY());

        if (Action == MotionEvent.ACTION_MOVE)
            Rend.mouseMove((int)event.getX(), (int)event.getY());

        Rend._mutex.unlock();
        // Returning true marks every touch as handled.
        return true;
    }


    @Override
    public void onPause() {
        adView.pause();
        // Stops game stepping; the GL view itself is not paused and keeps calling
        // onDrawFrame.
        Rend.pause();
        wl.release();
        super.onPause();
    }


    @Override
    public void onResume() {
        adView.resume();
        Rend.resume();
        wl.acquire();
        super.onResume();
    }

    /**
     * super is not called, so back does not finish the activity; the native code decides what it
     * does.
     */
    public void onBackPressed() {
        Rend._mutex.lock();
        Rend.backClick();
        Rend._mutex.unlock();
    }
}
