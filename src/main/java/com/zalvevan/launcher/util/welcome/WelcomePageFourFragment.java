/*
 * Shows a welcome page whose single button sends the user to the system screen for granting
 * notification listener access; nothing here checks whether access was then granted.
 */
package com.zalvevan.launcher.util.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvevan.launcher.R;

public class WelcomePageFourFragment extends Fragment {

    private Button mAccessButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_screen_page_four, container, false);
        mAccessButton = view.findViewById(R.id.notification_access);
        mAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names only a settings action, so the system picks the activity; when
                // the user comes back, onResume adds nothing beyond the superclass.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
