/*
 * Shows upcoming calendar events in a scrolling list inside the launcher's top widget, with back,
 * add-event and pull-to-refresh controls. When attached, it listens to settings and, if calendar
 * permission is granted, creates a CalendarClient, registers it and asks it to load. The client
 * then calls eventUpdates, which copies up to the configured count of events into the list shared
 * with EventsAdapter and refreshes it. Without permission, a tappable text is shown instead;
 * tapping it requests the permission and checks again after a delay. Detaching unregisters the
 * settings listener and the client and drops the client, so reloads do nothing until the view is
 * attached again.
 */
package com.zalvevan.launcher.topwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarEventsView extends FrameLayout implements CalendarClient.CalendarEventObserver,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private RecyclerView mCalendarRecycler;
    /**
     * Owned here but handed to EventsAdapter by reference; eventUpdates refills it in place and
     * then notifies the adapter.
     */
    private List<CalendarEventModel.EventInfo> mEventData;
    private EventsAdapter mEventsAdapter;
    private TopWidgetView mTopWidget;
    private ImageView mGoBack, mAddEvent;
    private View mProgressContainer;
    private TextView mPermissionText;
    private Context mContext;
    private SwipeRefreshLayout mEventsRefresh;
    /**
     * Null until checkPermissions finds permission granted, and set back to null on detach, so
     * every reload path checks it first.
     */
    private CalendarClient mCalendarClient;

    public boolean mShowAllDayEvents;

    public CalendarEventsView(Context context) {
        super(context);
    }

    public CalendarEventsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarEventsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before the back button is tapped, because its click handler reads this field
     * at that moment.
     */
    public void setTopWidget(TopWidgetView topWidget) {
        mTopWidget = topWidget;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContext = getContext();
        mCalendarRecycler = findViewById(R.id.calendar_recycler);
        mCalendarRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCalendarRecycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mProgressContainer = findViewById(R.id.progress_container);
        mPermissionText = findViewById(R.id.need_permissions_text);
        mPermissionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the prompt at once and rechecks permission 3000 ms later, giving the
                // permission dialog time to be answered; if permission is still denied, the
                // refresh list is hidden and the prompt stays gone.
                Launcher launcher = Launcher.getLauncher(getContext());
                launcher.requestCalendarPermission();
                mPermissionText.setVisibility(GONE);
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPermissions();
                            }
                        }, 3000);
                    }
                });
            }
        });
        mEventsRefresh = findViewById(R.id.events_refresh);
        mEventsRefresh.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.RED, Color.CYAN, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
        mEventsRefresh.setProgressBackgroundColorSchemeColor(getContext().getResources().getColor(android.R.color.transparent));
        mEventsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads through CalendarRefresh, which shows the spinner before
                // the reload and hides it afterwards.
                new CalendarRefresh().execute();
            }
        });

        // The list must exist before the adapter is built, because the adapter keeps this same
        // list instance.
        mEventData = new ArrayList<>();
        mEventsAdapter = new EventsAdapter(getContext(), mEventData, mTopWidget);
        mCalendarRecycler.setAdapter(mEventsAdapter);

        mGoBack = findViewById(R.id.go_back);
        mGoBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTopWidget.showCalendarView(false);
            }
        });

        mAddEvent = findViewById(R.id.add_event);
        mAddEvent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.item/event");
                // Prefills a yearly all-day event starting now and ending one hour later, start
                // plus 60*60*1000 = 3,600,000 ms.
                Calendar cal = Calendar.getInstance();
                long startTime = cal.getTimeInMillis();
                long endTime = cal.getTimeInMillis() + 60 * 60 * 1000;
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                intent.putExtra(CalendarContract.Events.ALL_DAY, true);
                intent.putExtra(CalendarContract.Events.TITLE, "New Event");
                intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY");
                getContext().startActivity(intent);
            }
        });
        // Both calls use views looked up above, so they must come last.
        updateSettings();
        updateIconColor();
    }

    /**
     * Matches the prompt and list visibility to the current permission, then reloads through the
     * existing client; if no client exists yet, only visibility changes.
     */
    public void updateSettings() {

        Launcher launcher = Launcher.getLauncher(getContext());
        boolean permsChecked = launcher.isCalendarPermissionEnabled();

        mPermissionText.setVisibility(permsChecked ? GONE : VISIBLE);
        mEventsRefresh.setVisibility(permsChecked ? VISIBLE : GONE);

        // Reload events when a client exists and permissions are granted.
        if (mCalendarClient != null && permsChecked) {
            startProgress();
            mCalendarClient.load();
        }
    }

    private void updateIconColor() {
        int iconColor = SettingsProvider.getInt(getContext(),
                "top_card_image_color", Color.WHITE);
        // With custom colors on, the saved color is multiplied over the icons; otherwise the
        // drawables are tinted white.
        if (CyanideLauncher.mWidgetUseCustomColors) {
            mAddEvent.setColorFilter(iconColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            mGoBack.setColorFilter(iconColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            mAddEvent.getDrawable().setTint(Color.WHITE);
            mGoBack.getDrawable().setTint(Color.WHITE);
        }
    }

    /**
     * Called by the client with new results; it ends the progress state, restores whichever view
     * startProgress hid, and replaces the list contents.
     */
    @Override
    public void eventUpdates(CalendarEventModel model) {
        stopProgress();
        Launcher launcher = Launcher.getLauncher(getContext());
        boolean permsChecked = launcher.isCalendarPermissionEnabled();
        mPermissionText.setVisibility(permsChecked ? GONE : VISIBLE);
        mEventsRefresh.setVisibility(permsChecked ? VISIBLE : GONE);
        mEventData.clear();

        int i = 0;
        int eventsCount = SettingsProvider.getInt(getContext(),
                "top_card_events_count", 3);

        // Copies events in model order and stops when the count reaches the setting, default 3;
        // with 5 events and a setting of 3, the first three are kept. A setting of 0 or less is
        // never matched, so every event is kept.
        for (CalendarEventModel.EventInfo event : model.mEventInfos) {
                mEventData.add(event);
            if (++i == eventsCount) break;
        }

        mEventsAdapter.notifyDataSetChanged();
    }

    /**
     * Creates, registers and loads a fresh client each time permission is found; when permission
     * is denied, only the list is hidden.
     */
    public void checkPermissions() {
        Launcher launcher = Launcher.getLauncher(getContext());
        boolean permsChecked = launcher.isCalendarPermissionEnabled();
        mEventsRefresh.setVisibility(permsChecked ? VISIBLE : GONE);
        if (permsChecked) {
            mCalendarClient =  new CalendarClient(getContext(), this);
            mCalendarClient.register();
            startProgress();
            mCalendarClient.load();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach keeps the listener bound only while the
        // view is in a window.
        SettingsProvider.get(getContext()).registerOnSharedPreferenceChangeListener(this);
        checkPermissions();
        updateIconColor();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingsProvider.get(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        if (mCalendarClient != null) {
            mCalendarClient.unregister();
            mCalendarClient = null;
        }
    }

    /**
     * Hides both the list and the prompt while loading; eventUpdates brings back the right one.
     */
    public void startProgress() {
        mEventsRefresh.setVisibility(GONE);
        mPermissionText.setVisibility(GONE);
        mProgressContainer.setVisibility(VISIBLE);
    }

    public void stopProgress() {
        mProgressContainer.setVisibility(GONE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (key == null) return; // the settings file was cleared
        // Color keys only retint the icons, while the count key reloads events so the new limit
        // applies.
        switch (key) {
            case "top_card_use_custom_colors":
            case "top_card_image_color":
                updateIconColor();
                break;
            case "top_card_events_count":
                updateSettings();
        }
    }

    // AsyncTask to handle Swipe to refresh
    private class CalendarRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mEventsRefresh.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... args) {
            return null;
        }

        /**
         * Stops the spinner, then posts a reload on the UI thread; a detach in the meantime may
         * have dropped the client, hence the null check.
         */
        @Override
        protected void onPostExecute(Void result) {
            mEventsRefresh.setRefreshing(false);
            final Launcher launcher = Launcher.getLauncher(mContext);
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCalendarClient != null) {
                        mCalendarClient.load();
                    }
                }
            });
        }
    }
}
