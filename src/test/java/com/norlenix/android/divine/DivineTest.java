/*
 * Robolectric tests for the main screen and its draw thread. Before each test, the shadow player
 * reports a 1000 ms sound and the shadow sensor manager gets an accelerometer. The activity is
 * then set up and the surface callbacks are fired by hand. A draw is triggered by a drag that
 * starts on the pot or by accelerometer readings, and each test reads the started Destiny intent
 * from the shadow activity. After each test, surfaceDestroyed is fired so the thread stops.
 */
package com.norlenix.android.divine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/** The main screen, drawing by drag or shake, and drawing again. */
@RunWith(RobolectricTestRunner.class)
public class DivineTest {
    private ActivityController<Divine> controller;
    private Divine divine;
    private DivineView view;
    private MediaPlayer player;
    private SensorManager sensors;

    @Before
    public void startApp() {
        // The host's part: the sound's length, an accelerometer, and the surface callbacks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the player most recently created by the app, so tests can check whether the draw
        // sound is playing.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(Divine.class).setup();
        divine = controller.get();
        view = (DivineView) divine.findViewById(R.id.divine);
        surface(true);
    }

    @After
    public void stopThread() {
        // surfaceDestroyed is fired only when the view has a thread to stop.
        if (view.getThread() != null) {
            surface(false);
        }
    }

    private void surface(boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        // Iterates over a copy, so a callback that changes the holder's list during the call
        // cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
                // Reports a 480 by 800 surface, which is the size the thread draws to.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    private void touch(int action, float x, float y) {
        // The down time and event time are both now; the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag() {
        // Before the first frame is drawn the pot's hit box starts at the view's corner.
        touch(MotionEvent.ACTION_DOWN, 40, 80);
        touch(MotionEvent.ACTION_MOVE, 60, 120);
    }

    private void shake(float x, float y, float z) throws InterruptedException {
        Thread.sleep(35); // readings under 30 ms apart are dropped
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertDestinyStarted() {
        Intent intent = shadowOf(divine).getNextStartedActivity();
        assertEquals(Destiny.class.getName(), intent.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the range check; valid positions are 0 to 99
        // for 100 sticks.
        int position = intent.getIntExtra("KEY_POSITION", -1);
        assertTrue(position >= 0 && position <= 99);
    }

    @Test
    public void mainScreenRunsTheDrawThread() {
        assertTrue(view.getThread().isAlive());
    }

    @Test
    public void dragOnThePotDrawsAStickAfterTheSound() {
        drag();
        assertTrue(player.isPlaying());
        // The result must not appear at 3599 ms after the drag but must appear at 3600 ms, which
        // pins the boundary exactly.
        idle(3599);
        assertNull(shadowOf(divine).getNextStartedActivity());
        idle(1);
        assertDestinyStarted();
    }

    @Test
    public void pressOutsideThePotStartsNothing() {
        // This point lies well past the pot's hit box at the view's corner, so neither the press
        // nor the move starts a draw.
        touch(MotionEvent.ACTION_DOWN, 300, 600);
        touch(MotionEvent.ACTION_MOVE, 310, 610);
        assertFalse(player.isPlaying());
        idle(4000);
        assertNull(shadowOf(divine).getNextStartedActivity());
    }

    @Test
    public void shakeDrawsAStickOnlyPastTheThresholds() throws InterruptedException {
        shake(8, 0, 9.8f); // first reading: a baseline only
        shake(9, 0, 9.8f); // under the thresholds
        // The readings under the thresholds must start no draw even after 4000 ms.
        idle(4000);
        assertNull(shadowOf(divine).getNextStartedActivity());
        shake(9, 6, 1); // y and z together
        assertTrue(player.isPlaying());
        idle(3600);
        assertDestinyStarted();
    }

    @Test
    public void oneResultPerGestureThenANewDrawAfterResume() {
        drag();
        // Extra moves during and after the draw must not queue a second Destiny, so exactly one
        // intent is found.
        touch(MotionEvent.ACTION_MOVE, 70, 130);
        idle(4000);
        touch(MotionEvent.ACTION_MOVE, 70, 140);
        idle(4000);
        assertDestinyStarted();
        assertNull(shadowOf(divine).getNextStartedActivity());

        // Destiny covers the screen, then the user comes back.
        controller.pause().stop();
        // Mirrors the host: the surface goes away while Destiny covers the screen, and comes back
        // after resume, which gave the view a new thread.
        surface(false);
        controller.restart().resume();
        surface(true);
        // An up event ends the gesture still held from before the pause, so the next drag starts a
        // new one.
        touch(MotionEvent.ACTION_UP, 70, 140);
        drag();
        idle(3600);
        assertDestinyStarted();
    }
}
