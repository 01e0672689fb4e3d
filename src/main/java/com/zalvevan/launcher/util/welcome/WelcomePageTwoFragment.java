/*
 * Runs the welcome page that asks for location, contacts and calendar permissions and picks the
 * weather unit. setUpContentView looks up the rows and wires two controls: the unit switch writes
 * the "units" setting, and the button asks the host activity to request all three permissions. If
 * location and contacts are already granted when the view is built, the page skips ahead after
 * half a second. onResume re-checks each permission and hides rows already granted, so the page
 * reflects grants made while it was paused, such as through the permission dialog.
 */
package com.zalvevan.launcher.util.welcome;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;

public class WelcomePageTwoFragment extends Fragment {

    public static final String[] NEEDED_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR};

    private View mContentView;

    private Button checkPermsButton;

    private LinearLayout mWeatherLayout;

    private LinearLayout mWeatherSummaryLayout;

    private LinearLayout mLocationLayout;

    private LinearLayout mLocationSummaryLayout;

    private LinearLayout mContactLayout;

    private LinearLayout mContactSummaryLayout;

    private LinearLayout mCalendarLayout;

    private LinearLayout mCalendarSummaryLayout;

    private TextView mWeatherUnitText;

    /**
     * Mirrors the unit switch; false means metric, matching the "0" the switch writes when
     * unchecked. It is not loaded from the stored setting, so it starts false each time the
     * fragment is created.
     */
    private boolean mWeatherChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.welcome_screen_page_two, container, false);
        return setUpContentView();
    }

    private View setUpContentView() {
        mWeatherUnitText = mContentView.findViewById(R.id.weather_unit_text);
        mWeatherLayout = mContentView.findViewById(R.id.weather_unit_title_layout);
        mWeatherSummaryLayout = mContentView.findViewById(R.id.weather_unit_layout);
        mLocationLayout = mContentView.findViewById(R.id.location_layout);
        mLocationSummaryLayout = mContentView.findViewById(R.id.location_summary_layout);
        mContactLayout = mContentView.findViewById(R.id.contacts_layout);
        mContactSummaryLayout = mContentView.findViewById(R.id.contacts_summary_layout);
        mCalendarLayout = mContentView.findViewById(R.id.calendar_layout);
        mCalendarSummaryLayout = mContentView.findViewById(R.id.calendar_summary_layout);
        Switch weatherSwitch = mContentView.findViewById(R.id.weather_unit_switch);
        weatherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before setWeatherUnitSummary runs, since that method reads this field
                // rather than the switch.
                mWeatherChecked = isChecked;
                // "1" selects imperial units, "0" metric
                if (isChecked) {
                    SettingsProvider.putString(getActivity(), "units", "1");
                } else {
                    SettingsProvider.putString(getActivity(), "units", "0");
                }
                setWeatherUnitSummary();
            }
        });
        checkPermsButton = mContentView.findViewById(R.id.check_perms_button);
        checkPermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNeededPermissions();
            }
        });
        // Only location and contacts are checked; calendar is not required to skip this page.
        // Disabling clicks keeps a new request from starting while the skip is pending.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            checkPermsButton.setClickable(false);
            Snackbar.make(getActivity().findViewById(R.id.root_view),
                    getString(R.string.permissions_already_granted), Snackbar.LENGTH_LONG).show();
            // After 500 ms the activity advances to the next page; the null check covers the
            // fragment being detached before the delay ends.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((WelcomeActivity) getActivity()).moveToNext();
                    }
                }
            }, 500);
        }
        return mContentView;
    }

    /**
     * Relies on mWeatherChecked being current, so it is only called after the switch listener
     * updates that field.
     */
    private void setWeatherUnitSummary() {
        if (mWeatherChecked) {
            mWeatherUnitText.setText(getString(R.string.unit_imperial));
        } else {
            mWeatherUnitText.setText(getString(R.string.unit_metric));
        }
    }

    private void requestNeededPermissions() {
        // Below Marshmallow permissions are granted at install, so nothing is requested. The
        // request goes through the activity, so its result is delivered to the activity's
        // onRequestPermissionsResult under WelcomeActivity.REQUEST_PERMISSIONS, not to this
        // fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().requestPermissions(NEEDED_PERMISSIONS, WelcomeActivity.REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A granted location permission shows the weather unit rows in place of the location
        // request rows.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mWeatherLayout.setVisibility(View.VISIBLE);
            mWeatherSummaryLayout.setVisibility(View.VISIBLE);
            mLocationLayout.setVisibility(View.GONE);
            mLocationSummaryLayout.setVisibility(View.GONE);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            mContactLayout.setVisibility(View.GONE);
            mContactSummaryLayout.setVisibility(View.GONE);
        }
        // Same two-permission test as setUpContentView, but here it hides the button instead of
        // skipping ahead, e.g. granting both from the dialog hides it on return.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            checkPermsButton.setVisibility(View.GONE);
            Snackbar.make(getActivity().findViewById(R.id.root_view),
                    getString(R.string.permissions_already_granted), Snackbar.LENGTH_SHORT).show();
        }
        // Calendar rows are hidden on their own and do not affect the button.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            mCalendarLayout.setVisibility(View.GONE);
            mCalendarSummaryLayout.setVisibility(View.GONE);
        }
    }
}
