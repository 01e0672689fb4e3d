/*
 * Lets the user choose which launcher apps a folder holds. The adapter asks the package manager
 * for every activity answering a MAIN intent with the LAUNCHER category, sorts them by display
 * label, and shows each as a RecyclerView row with icon, label and checkbox. Each checkbox starts
 * from whether the folder's contents list contains a ShortcutInfo built for that app. Toggling it
 * adds or removes that ShortcutInfo in the FolderInfo given to the constructor, with no separate
 * save step in this class. onCreate titles the activity toolbar and onCreateView builds the list
 * and its adapter.
 */
package com.zalvevan.launcher.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.FolderInfo;
import com.zalvevan.launcher.HelpUtils;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.ShortcutInfo;
import com.zalvevan.launcher.compat.LauncherActivityInfoCompat;
import com.zalvevan.launcher.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutInfoListFragment extends CyanidePreferenceFragment {
    private FolderInfo mFolderInfo;

    private Toolbar mToolbar;


    /**
     * Caches the icon, label and checkbox of one folder_app_item row, looked up once when the row
     * is inflated so each later bind reuses them.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView title;
        CheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * The adapter reads and edits mFolderInfo.contents in place, so the caller's FolderInfo sees
     * every checkbox change at once.
     */
    public ShortcutInfoListFragment(FolderInfo info) {
        mFolderInfo = info;
    }

    /**
     * Leaves mFolderInfo null; onBindViewHolder reads mFolderInfo.contents for every row it binds.
     */
    public ShortcutInfoListFragment() {

    }

    /**
     * Called once per bind, so each call builds a new ShortcutInfo; contains and remove on the
     * folder's list then match by ShortcutInfo equality, not by the object that was added.
     */
    private ShortcutInfo getShortcutInfoForResolveInfo(ResolveInfo resolveInfo) {
        LauncherActivityInfoCompat info = LauncherActivityInfoCompat.fromResolveInfo(resolveInfo, mContext);
        return ShortcutInfo.fromActivityInfo(info, mContext);
    }

    private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {

        List<ResolveInfo> mApps = new ArrayList<>();

        /**
         * Fills mApps at once so the first layout already has rows, then posts a second load 1000
         * ms later through a Handler on the constructing thread's looper.
         */
        AppAdapter() {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            mApps = mContext.getPackageManager().queryIntentActivities(intent, 0);
            Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(mContext.getPackageManager()));

            // Reloads the launcher app list on the UI thread
            final AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onProgressUpdate(Void... values) {
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The query, sort and notifyDataSetChanged all run on the activity's UI
                    // thread, the same thread that reads mApps while binding rows, so mApps is
                    // replaced between binds rather than during one.
                    ShortcutInfoListFragment.this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            mApps = mContext.getPackageManager().queryIntentActivities(intent, 0);
                            Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(mContext.getPackageManager()));
                            notifyDataSetChanged();
                        }
                    });

                    return null;
                }
            };
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTask.execute();
                }
            }, 1000);
        }


        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.folder_app_item, parent, false);

            return new AppViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            // Label and icon are loaded from the package manager on each bind; the icon drawable
            // is turned into a bitmap for the ImageView.
            holder.title.setText(mApps.get(position).loadLabel(mActivity.getPackageManager()));
            holder.title.setTypeface(com.zalvevan.launcher.Launcher.mFontStyle);
            holder.imageView.setImageBitmap(HelpUtils.drawableToBitmap(mApps.get(position).loadIcon(mActivity.getPackageManager())));


            // Only the three settings themes set title colour and checkbox tint; under any other
            // theme the row keeps what its layout or an earlier bind gave it.
            if (HelpUtils.getCustomThemeResId(getContext()) == R.style.Theme_Material_Blackout_Settings) {
                holder.title.setTextColor(Color.WHITE);
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(ThemeHelper.CYANIDE_BLUE));
            } else if (HelpUtils.getCustomThemeResId(getContext()) == R.style.Theme_Material_Dark_Settings) {
                holder.title.setTextColor(Color.WHITE);
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(ThemeHelper.MATERIAL_BLUE));
            } else if (HelpUtils.getCustomThemeResId(getContext()) == R.style.Theme_Material_Light_Settings) {
                holder.title.setTextColor(Color.BLACK);
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(ThemeHelper.MATERIAL_TEAL));
            }

            final ShortcutInfo sInfo = getShortcutInfoForResolveInfo(mApps.get(position));

            // The checkbox reflects whether the folder already holds this app. A recycled row
            // drops its earlier app's listener first, so setting the box changes no folder.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(mFolderInfo.contents.contains(sInfo));

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds the row's ShortcutInfo to the folder and unchecking removes
                    // it; sInfo is final so the listener keeps the app this row was bound to.
                    if (isChecked) {
                        mFolderInfo.contents.add(sInfo);
                    } else {
                        mFolderInfo.contents.remove(sInfo);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows whichever list mApps holds, so it changes after the delayed reload
            // calls notifyDataSetChanged.
            return mApps.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find the toolbar view inside the activity layout
        mToolbar = getActivity().findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // Make sure the toolbar exists in the activity and is not null
            mToolbar.setTitle("Select items to add");
            mToolbar.setSubtitle("No items selected");
            if (mToolbar.getChildAt(0) != null) {
                ((TextView) mToolbar.getChildAt(0)).setTypeface(com.zalvevan.launcher.Launcher.mFontStyle);
            } else if (mToolbar.getChildAt(1) != null) {
                ((TextView) mToolbar.getChildAt(1)).setTypeface(com.zalvevan.launcher.Launcher.mFontStyle);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Not attached here: the fragment manager adds the returned view to parent itself.
        View layout = inflater.inflate(R.layout.folder_app_list, parent, false);

        RecyclerView recyclerView = layout.findViewById(R.id.shortcut_recycler);
        final Button button = layout.findViewById(R.id.save_title);

        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // A new adapter per onCreateView means each recreated view queries the package manager
        // again and schedules its own delayed reload.
        AppAdapter adapter = new AppAdapter();
        recyclerView.setAdapter(adapter);

        return layout;
    }


}
