package com.zalvevan.launcher;

import android.os.Looper;

import com.zalvevan.launcher.util.LooperExecutor;

/**
 * An extension of {@link LooperExecutor} which executes on the main thread.
 */
public class MainThreadExecutor extends LooperExecutor {

    /**
     * Runnables given to this executor run on the main (UI) thread's looper.
     */
    public MainThreadExecutor() {
        super(Looper.getMainLooper());
    }

}
