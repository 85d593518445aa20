/*
 * Smoke run with no assertions that passes as long as setup, one second of frames, and pause
 * followed by destroy throw nothing.
 */
package com.ixnovel.nine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app in Robolectric and plays the GL thread, which never gets a surface there. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws InterruptedException {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        activity.Rend.onSurfaceCreated(null, null);
        // The game is resized to the GL view's size as laid out by Robolectric.
        activity.Rend.onSurfaceChanged(null, activity.glSurfaceView.getWidth(), activity.glSurfaceView.getHeight());
        // The loop ends by wall clock and sleeps 16 ms after each frame, so it draws about 60
        // frames.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(16)) {
            activity.Rend.onDrawFrame(null);
        }
        app.pause().destroy();
    }
}
