/*
 * Fingerprint prompt screen whose sensor session follows the activity lifecycle. onResume checks
 * for enrolled prints, creates a fresh CancellationSignal and starts authenticate; onPause cancels
 * and clears it. Apart from success, which returns the result and finishes, the callback only
 * writes to the status line.
 */
package com.zalvevan.launcher.util.fingerprint.settings;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import com.zalvevan.launcher.R;

/**
 * Asks for a fingerprint through FingerprintManager. A match finishes with RESULT_OK and the
 * boolean extra "result" set to true. A print that does not match only updates the status line;
 * the cancel button and back give RESULT_CANCELED.
 */
public class FingerprintActivitySettings extends Activity {

    private TextView mStatus;
    /**
     * Non-null only while a session is running. A cancelled signal cannot be reused, so each
     * resume makes a new one.
     */
    private CancellationSignal mCancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_settings);

        mStatus = findViewById(R.id.fingerprint_status);
        findViewById(R.id.fingerprint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Listening starts on every resume and stops in onPause, so the sensor is only held while the
     * screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // With no manager or no enrolled prints, the screen only shows a message and never starts
        // listening.
        if (manager == null || !manager.hasEnrolledFingerprints()) {
            mStatus.setText(R.string.fingerprint_none_enrolled);
            return;
        }

        mStatus.setText(R.string.fingerprint_touch_sensor);
        mCancellationSignal = new CancellationSignal();
        // No crypto object, flags 0 and a null handler, so the callbacks arrive on the main
        // thread.
        manager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                setResult(RESULT_OK, new Intent().putExtra("result", true));
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                mStatus.setText(R.string.fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                mStatus.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // An error only replaces the status text; the screen stays open and no result is
                // set.
                mStatus.setText(errString);
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that follows an onResume which returned early without
        // starting a session.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
