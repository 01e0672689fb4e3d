/*
 * Single-screen PIN check. The confirm button runs checkPin, which compares the field's text with
 * the stored code. It either returns a result to the caller or clears the field for another try.
 */
package com.zalvevan.launcher.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;

/**
 * Asks for the current app-lock PIN. A PIN equal to "app_lock_code" finishes with RESULT_OK and
 * the boolean extra "resultPassword" set to true. A wrong PIN is refused and the screen stays open;
 * leaving it any other way gives RESULT_CANCELED.
 */
public class PinEntryViewSettings extends Activity {

    private EditText mPinField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_entry_settings);

        mPinField = findViewById(R.id.pin_entry_field);
        findViewById(R.id.pin_entry_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPin();
            }
        });
    }

    private void checkPin() {
        // Compared as an exact string, so leading zeros count and nothing is trimmed.
        String entered = mPinField.getText().toString();
        // The field takes digits only, so it can never match the "NULL" marker for no code.
        if (entered.equals(SettingsProvider.getString(this, "app_lock_code", "NULL"))) {
            setResult(RESULT_OK, new Intent().putExtra("resultPassword", true));
            finish();
        } else {
            // The field is emptied so the next attempt starts fresh. The activity result stays
            // unset, which is RESULT_CANCELED.
            mPinField.setText("");
            Toast.makeText(this, R.string.pin_entry_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
