/*
 * Robolectric tests of launcher parts that work with the system: wave to wake through the
 * proximity sensor, the backup agent, key navigation between icons, the main thread executor and
 * the order of widget items. The wave test drives the whole path. A setting change starts
 * BackgroundWorkerService, whose work is run by hand and then starts or stops WaveService, and
 * that service's sensor listener takes a wake lock. switchWave and wave rely on this order of
 * calls.
 */
package com.zalvevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvevan.launcher.model.WidgetItem;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.widget.WidgetItemComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemPartsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Switches wave to wake in the settings, runs the work that starts or stops the service. */
    private void switchWave(boolean on) {
        SettingsProvider.putBoolean(mApp, "allow_wave_to_wake", on);
        // Changing the setting starts the worker; its intent is read here and its work run
        // directly on the test thread.
        Intent work = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(BackgroundWorkerService.class, work).get().onHandleIntent(work);
        // Turning the setting on must start WaveService, and turning it off must stop it.
        assertEquals(WaveService.class.getName(), (on ? shadowOf(mApp).getNextStartedService()
                : shadowOf(mApp).getNextStoppedService()).getComponent().getClassName());
    }

    /** A hand passes over the proximity sensor: near, then far. */
    private static void wave(SensorManager sm, Sensor proximity) {
        // With the sensor's maximum range of 5, a reading of 0 cm is near and 5 cm is far; since
        // no wake lock may exist before either reading, the screen is woken only after a near
        // reading is followed by a far one.
        for (float cm : new float[] {0, 5}) {
            assertNull(ShadowPowerManager.getLatestWakeLock());
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(proximity, new float[] {cm}).build());
        }
    }

    @Test
    public void waveToWakeWakesTheScreenOnlyWhileOn() {
        SensorManager sm = mApp.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sm).addSensor(proximity);
        Robolectric.buildActivity(CyanideLauncher.class).setup();
        Robolectric.buildActivity(CyanideActivity.class).setup();
        // Empties the queue of services started by the two activities, so switchWave reads the one
        // its own setting change starts.
        while (shadowOf(mApp).getNextStartedService() != null) { }

        switchWave(true);
        // Created directly, as a recorded start doesn't run the service.
        ServiceController<WaveService> service = Robolectric.buildService(WaveService.class).create();
        wave(sm, proximity);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Cleared so that the last check only sees a wake lock taken after the setting is turned
        // off.
        ShadowPowerManager.clearWakeLocks();
        switchWave(false);
        // Once destroyed, the service must no longer react, so the second wave takes no wake lock.
        service.destroy();
        wave(sm, proximity);
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void finishedRestoreMarksTheRestorePending() {
        // The flag is read back from the same preferences the agent writes.
        Robolectric.buildBackupAgent(LauncherBackupAgent.class).create().get().onRestoreFinished();
        assertTrue(SettingsProvider.getBoolean(mApp, "restore_task_pending", false));
    }

    @Test
    public void arrowAndPageKeysMoveTheFocusAlongTheIcons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        View[] icons = new View[4];
        for (int i = 0; i < icons.length; i++) {
            row.addView(icons[i] = new View(activity), 10, 10);
            icons[i].setFocusable(true);
            icons[i].setOnKeyListener(new FullscreenKeyEventListener());
        }
        // A GONE icon can't take focus, so moving right from icon 1 must land on icon 3.
        icons[2].setVisibility(View.GONE);
        activity.setContentView(row);
        icons[1].requestFocus();
        icons[1].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(icons[3].isFocused());
        // PAGE_UP jumps to the first icon of the row.
        icons[3].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP));
        assertTrue(icons[0].isFocused());
    }

    @Test
    public void mainThreadExecutorRunsOnTheMainThread() throws Exception {
        // A one-element array, as the lambda can assign to an element of a captured array but not
        // to a captured local.
        Thread[] ranOn = new Thread[1];
        Thread worker = new Thread(() -> new MainThreadExecutor().execute(
                () -> ranOn[0] = Thread.currentThread()));
        worker.start();
        worker.join();
        // The posted task runs only when the main looper runs, so the check comes after join and
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void widgetsOfThisUserComeFirstThenByLabelAreaAndHeight() {
        UserHandle me = Process.myUserHandle();
        // Any user other than this process's own.
        UserHandle work = UserHandle.of(10);
        // Expected order: this user's widgets first; within a user by label, with case not
        // deciding (agenda before Clock, although C comes before a by character code); then by
        // area (4x1 and 2x2, area 4, before 3x2, area 6); and on equal area by height (1 before
        // 2).
        List<WidgetItem> sorted = Arrays.asList(new WidgetItem(me, "agenda", 4, 4),
                new WidgetItem(me, "Clock", 4, 1), new WidgetItem(me, "Clock", 2, 2),
                new WidgetItem(me, "Clock", 3, 2), new WidgetItem(work, "Agenda", 2, 2),
                new WidgetItem(work, "Clock", 1, 1));
        List<WidgetItem> items = new ArrayList<>(sorted);
        // Reversed first, so the sort has to move items for the list to match.
        Collections.reverse(items);
        Collections.sort(items, new WidgetItemComparator());
        assertEquals(sorted, items);
    }
}
