/*
 * Adapts a Looper to the Executor interface by posting each runnable to a Handler on that looper.
 * execute returns at once, and the runnables run later in the order they were posted.
 */
package com.zalvevan.launcher.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} that runs each runnable on the thread of the given looper.
 */
public class LooperExecutor implements Executor {

    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }
}
