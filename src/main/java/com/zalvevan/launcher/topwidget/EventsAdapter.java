/*
 * Binds calendar events to cards in a RecyclerView, one card per entry of the list it is given.
 * The list is the caller's own instance, so the owner edits it and calls notifyDataSetChanged to
 * refresh the cards. Each card gets a background picked from the material color list by the event
 * title, plus black or white text chosen for contrast with that color. Tapping a card opens that
 * event in the calendar through the launcher.
 */
package com.zalvevan.launcher.topwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevan.launcher.HelpUtils;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.ColorUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<CalendarEventModel.EventInfo> mEvents;
    private TopWidgetView mTopWidgetView;

    public class ViewHolder extends RecyclerView.ViewHolder {
        final CardView mCardView;
        final TextView mEventTitle, mEventDate, mEventLocation;
        final LinearLayout mRootView;
        final ImageView mGoBack;

        public ViewHolder(View v) {
            super(v);
            mRootView = v.findViewById(R.id.rootview);
            mCardView = v.findViewById(R.id.cardview);
            mEventTitle = v.findViewById(R.id.calendar_event_title);
            mEventDate = v.findViewById(R.id.calendar_event_date);
            mEventLocation = v.findViewById(R.id.calendar_event_location);
            mGoBack = v.findViewById(R.id.go_back);
        }
    }

    public EventsAdapter(Context context, List<CalendarEventModel.EventInfo> events, TopWidgetView topWidgetView) {
        mEvents = new ArrayList<>();
        mContext = context;
        // Keeps the caller's list reference in place of the empty list made above, so outside
        // edits show up after a notify call.
        mEvents = events;
        mTopWidgetView = topWidgetView;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.calendar_events,
                parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The launcher-wide font is applied once per holder here rather than on every bind.
        viewHolder.mEventLocation.setTypeface(Launcher.mFontStyle);
        viewHolder.mEventDate.setTypeface(Launcher.mFontStyle);
        viewHolder.mEventTitle.setTypeface(Launcher.mFontStyle);
        return viewHolder;
    }

    private CalendarEventModel.EventInfo getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Calendar event
        final CalendarEventModel.EventInfo event = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM dd",
                Locale.getDefault());
        // event.start is read as epoch milliseconds; the date line shows only the weekday name in
        // the default locale, such as Monday.
        final Date eventDate = new Date(event.start);

        calendar.setTime(eventDate);

        // The title view shows the event's when text, and the location view shows its title.
        viewHolder.mEventTitle.setText(event.when);
        viewHolder.mEventLocation.setText(event.title);
        viewHolder.mEventDate.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.LONG, Locale.getDefault()));

        List<Integer> colors = null;

        // If the color list cannot be read, the error is printed and the card keeps whatever
        // colors it already had.
        try {
            colors = HelpUtils.getAllMaterialColors(mContext);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        if (colors != null) {
            // The color index is the title hash modulo the list size, so equal titles get the same
            // color; a hash of 45 with 19 colors gives index 7.
            int color = colors.get(Math.abs(
                    event.title.hashCode()) % colors.size());
            viewHolder.mCardView.setCardBackgroundColor(color);
            // Text turns black on colors that ColorUtils flags for dark text, and white otherwise.
            if (ColorUtils.darkTextColor(color)) {
                viewHolder.mEventDate.setTextColor(Color.BLACK);
                viewHolder.mEventTitle.setTextColor(Color.BLACK);
                viewHolder.mEventLocation.setTextColor(Color.BLACK);
            } else {
                viewHolder.mEventDate.setTextColor(Color.WHITE);
                viewHolder.mEventTitle.setTextColor(Color.WHITE);
                viewHolder.mEventLocation.setTextColor(Color.WHITE);
            }
        }

        viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the id is passed, so a nonzero id opens that event; the begin, end and
                // all-day extras are 0, 0 and false.
                final Intent intent = getEventIntent(event.id, 0, 0, false);
                if (intent != null) {
                    Launcher launcher = Launcher.getLauncher(mContext);
                    launcher.startActivitySafely(null, intent, null);
                }
            }
        });
    }

    /**
     * With a nonzero id, the URI appends events/<id> to the calendar provider's content URI, so id
     * 42 ends in events/42; with id 0, it appends time/<start> instead.
     */
    private Intent getEventIntent(long id, long start, long end, boolean allDay) {
        final Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        if (id != 0) {
            builder.appendPath("events");
            builder.appendPath(String.valueOf(id));
        } else {
            builder.appendPath("time");
            builder.appendPath(Long.toString(start));
        }
        final Intent fillInIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        fillInIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        fillInIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        fillInIntent.putExtra(CalendarContract.Events.ALL_DAY, allDay);
        return fillInIntent;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mEvents != null ? mEvents.size() : 0;
    }
}
