/*
 * Runs a native game loop from GLSurfaceView callbacks: surface creation goes to native init, size
 * changes to resize, and each unpaused frame passes the milliseconds since the last frame to step.
 * A fair lock guards the paused flag, timing fields and native calls, and the activity takes the
 * same lock around input and back calls. The two native libraries load when the class is first
 * initialised.
 */
package com.ixnovel.nine;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class glRenderer implements GLSurfaceView.Renderer {
    /**
     * Fair, so waiting threads get the lock in arrival order.
     */
    final Lock _mutex = new ReentrantLock(true);
    Resources res;
    boolean inited, paused;
    long adTimer;
    long prevTime;
    long elapsedTime;

    static {
        System.loadLibrary("openal");
        System.loadLibrary("wrap");
    }

    public glRenderer(Resources resources) {
        res = resources;
        prevTime = System.currentTimeMillis();
        paused=false;
        inited=false;
    }

    public void onDrawFrame(GL10 unused) {
        _mutex.lock();
        if (!paused) {
            // With prevTime 1000 and a current time of 1016, step receives 16; prevTime is not
            // updated while paused, so the first frame after resume receives the whole paused
            // span.
            elapsedTime = System.currentTimeMillis() - prevTime;
            prevTime = System.currentTimeMillis();
            step(elapsedTime);
        }
        _mutex.unlock();
    }

    public void pause() {
        _mutex.lock();
        paused=true;
        _mutex.unlock();
    }

    public void resume() {
        _mutex.lock();
        paused=false;
        _mutex.unlock();
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        resize(width, height);
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Starts at a fixed 256 by 256; onSurfaceChanged then passes the real size to resize.
        init(256,256);
    }


    native void init(int surfaceWidth, int surfaceHeight);

    native void resize(int surfaceWidth, int surfaceHeight);

    native void backClick();

    native void musicPause();
    native void musicResume();

    native void mouseLeftDown(int x, int y);
    native void mouseLeftUp(int x, int y);
    native void mouseMove(int x, int y);

    native int canShowAd();
    native void step(long ticks);
}
