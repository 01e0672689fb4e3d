package com.zalvevan.launcher;

import android.app.Activity;

/**
 * Placeholder activity with no behaviour of its own.
 */
public class FakeCyanideActivity extends Activity { }
