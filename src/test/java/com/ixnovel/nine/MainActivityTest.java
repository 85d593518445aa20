/*
 * Robolectric tests of MainActivity that swap its renderer for Recorder, so each call meant for
 * the native game becomes a string in calls, and the tests compare that list in order. Every test
 * calls start first. Lifecycle steps go through the shared ActivityController in app. banner reads
 * what the AdView stub logged, and touch feeds synthetic events through the activity's normal
 * dispatch path.
 */
package com.ixnovel.nine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Records the calls that would reach the native game. */
    static class Recorder extends glRenderer {
        final List<String> calls = new ArrayList<>();
        /**
         * Holds the ms passed to the latest step, and stays -1 until a step is recorded.
         */
        long lastStep = -1;

        Recorder() { super(null); }
        @Override void init(int w, int h) { calls.add("init " + w + " " + h); }
        @Override void resize(int w, int h) { calls.add("resize " + w + " " + h); }
        @Override void step(long ms) { calls.add("step"); lastStep = ms; }
        @Override void backClick() { calls.add("backClick"); }
        @Override void mouseLeftDown(int x, int y) { calls.add("down " + x + " " + y); }
        @Override void mouseLeftUp(int x, int y) { calls.add("up " + x + " " + y); }
        @Override void mouseMove(int x, int y) { calls.add("move " + x + " " + y); }
    }

    ActivityController<MainActivity> app;
    MainActivity activity;
    Recorder rec = new Recorder();

    void start() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        // The recorder is installed after setup() has already run create, start and resume, so it
        // sees only what the test itself triggers.
        activity.Rend = rec;
    }

    static List<String> banner() {
        return ShadowLog.getLogsForTag("AdView").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    boolean touch(int action, float x, float y) {
        // Down time and event time are 0 and there is no meta state. The result tells whether the
        // activity consumed the event.
        return activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void startSetsUpScreenWakeLockViewsAndAd() {
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wl.isHeld());
        assertEquals("Bubbles", shadowOf(wl).getTag());

        FrameLayout fl = (FrameLayout) activity.glSurfaceView.getParent();
        assertSame(activity.glSurfaceView, fl.getChildAt(0));
        assertSame(activity.adView, fl.getChildAt(1));
        // The GL view takes the frame's full height, and the ad view overlays its bottom instead
        // of taking space from it.
        assertEquals(fl.getHeight(), activity.glSurfaceView.getHeight());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) activity.adView.getLayoutParams()).gravity);
        assertEquals(fl.getHeight(), activity.adView.getBottom());
        // The height is positive because the AdSize stub gives 50 dp times the display density.
        assertTrue(activity.adView.getHeight() > 0);
        assertEquals(Color.rgb(217, 217, 255), ((ColorDrawable) activity.adView.getBackground()).getColor());
        assertEquals(List.of("loadAd", "resume"), banner());
    }

    @Test
    public void assetsReplaceOlderCopiesSkipFailuresAndNameUserDir() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // a.txt is made a non-empty directory so that copying the a.txt asset over it fails, and
        // start must skip that failure and carry on.
        assertTrue(new File(dir, "a.txt/blocked").mkdirs());
        // This copy is longer than the asset, so reading back exactly "b\n" proves the file was
        // replaced and no leftover text remained at its end.
        Files.writeString(new File(dir, "b.txt").toPath(), "an older and longer copy");
        start();
        assertTrue(new File(dir, "a.txt").isDirectory());
        assertEquals("b\n", Files.readString(new File(dir, "b.txt").toPath()));
        assertEquals(dir.getPath(), System.getProperty("user.dir"));
    }

    @Test
    public void gameLoopInitsResizesAndSteps() {
        start();
        rec.onSurfaceCreated(null, null);
        rec.onSurfaceChanged(null, 480, 800);
        rec.onDrawFrame(null);
        // Creation calls init with 256 by 256 rather than the surface size, and the real size
        // arrives only through resize.
        assertEquals(List.of("init 256 256", "resize 480 800", "step"), rec.calls);
    }

    @Test
    public void inputWaitsForTheRenderersLock() throws Exception {
        start();
        // The test thread holds the lock, so onBackPressed on the other thread must block until
        // unlock.
        rec._mutex.lock();
        Thread back = new Thread(activity::onBackPressed);
        back.start();
        // This waits at most 200 ms, and an empty list afterward shows that backClick did not run
        // while the lock was held.
        back.join(200);
        assertTrue(rec.calls.isEmpty());
        rec._mutex.unlock();
        back.join();
        assertEquals(List.of("backClick"), rec.calls);
    }

    @Test
    public void touchIsHandedToTheGameWithDownLessTheGlViewsTop() {
        start();
        // The view's top is 5, so a down at y 20 becomes 15 and a pointer down at 23 becomes 18.
        // Move and up keep the raw y, and POINTER_UP and OUTSIDE both count as up.
        activity.glSurfaceView.layout(0, 5, 100, 105);
        assertTrue(touch(MotionEvent.ACTION_DOWN, 10, 20));
        touch(MotionEvent.ACTION_MOVE, 11, 21);
        touch(MotionEvent.ACTION_UP, 12, 22);
        touch(MotionEvent.ACTION_POINTER_DOWN, 13, 23);
        touch(MotionEvent.ACTION_POINTER_UP, 14, 24);
        touch(MotionEvent.ACTION_OUTSIDE, 15, 25);
        assertEquals(List.of("down 10 15", "move 11 21", "up 12 22", "down 13 18", "up 14 24", "up 15 25"), rec.calls);
    }

    @Test
    public void backGoesToTheGameAndTheActivityStays() {
        start();
        activity.onBackPressed();
        assertEquals(List.of("backClick"), rec.calls);
        // The activity is still not finishing, so the platform's default back behavior of
        // finishing the activity did not run.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseStopsSteppingAndWakeLockAndResumeStepsTheWholePause() throws Exception {
        start();
        rec.onDrawFrame(null);
        app.pause();
        assertFalse(activity.wl.isHeld());
        // A frame drawn while paused records nothing, so the list keeps its single step.
        rec.onDrawFrame(null);
        assertEquals(List.of("step"), rec.calls);
        Thread.sleep(300);
        app.resume();
        rec.onDrawFrame(null);
        assertEquals(List.of("step", "step"), rec.calls);
        // The step after resume gets at least the 300 ms slept, so the elapsed time includes the
        // paused span.
        assertTrue(rec.lastStep >= 300);
        assertTrue(activity.wl.isHeld());
        assertEquals(List.of("loadAd", "resume", "pause", "resume"), banner());
    }

    @Test
    public void destroyEndsBannerWakeLockAndStepping() {
        start();
        app.pause().stop();
        // Stepping and the wake lock are switched back on after stop, so only destroy can explain
        // both being off afterward.
        rec.resume();
        activity.wl.acquire();
        app.destroy();
        assertFalse(activity.wl.isHeld());
        // Only the last message is read, because destroy must be the final banner call.
        assertEquals("destroy", banner().get(banner().size() - 1));
        rec.onDrawFrame(null);
        assertTrue(rec.calls.isEmpty());
    }
}
