/*
 * Feeds a RecyclerView with a header row at position 0 followed by one shortcut icon per
 * CustomApp, so a list index is the adapter position minus one. The header opens a ShortcutDialog;
 * each icon launches through the launcher with a flag telling whether its package is in the
 * locked-app setting, and a long press opens the icon popup. openAppDetails and startUninstall
 * send system intents for a row's package. The backing list is held by reference and changed in
 * place by clearApps and updateApps.
 */
package com.zalvevan.launcher.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvevan.launcher.BubbleTextView;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.dragndrop.DragOptions;
import com.zalvevan.launcher.popup.PopupContainerWithArrow;
import com.zalvevan.launcher.settings.SettingsProvider;

import java.util.Arrays;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The header view type belongs to adapter position 0 only; every other position is an app
     * item.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private CyanideLauncher mLauncher;
    private CustomAppHeader mCustomAppHeader;
    private List<CustomApp> mAppsList;

    /**
     * Locked package names from settings, refilled whenever an item holder is created and read at
     * click time by each icon's listener.
     */
    public List<String> mLockedApps;

    public AppAdapter(CyanideLauncher launcher, CustomAppHeader customAppHeader, List<CustomApp> appsList) {
        this.mLauncher = launcher;
        this.mCustomAppHeader = customAppHeader;
        this.mAppsList = appsList;
    }

    /**
     * The header is inflated with the parent's context, app items with the launcher; an unknown
     * view type throws.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_bar_header, parent, false));
            case ITEM:
                return new ViewHolder(LayoutInflater.from(mLauncher).inflate(R.layout.shortcut_icon, parent, false));
            default:
                throw new RuntimeException("No type found" + viewType + "+ double check your work dipshit");
        }
    }

    private CustomApp getItem(int position) {
        return mAppsList.get(position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // The header needs no binding.

        } else if (holder instanceof ViewHolder) {
            // Positions are shifted by the header: position 3 reads list index 2.
            CustomApp app = getItem(position - 1);
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.mBubbleTextView.applyFromShortcutInfo(app.getShortcutInfo());
            viewHolder.mBubbleTextView.setTextVisibility(false);
            viewHolder.mBubbleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second argument is true when this app's package appears in mLockedApps.
                    mLauncher.onClickAppShortcut(v, mLockedApps.contains(app.getShortcutInfo()
                            .getTargetComponent().getPackageName()));
                }
            });

            viewHolder.mBubbleTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the popup and consumes the event.
                    showPopupContainer(v, new DragOptions());
                    return true;
                }
            });
        }
    }

    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header alone.
        return mAppsList.size() + 1;
    }

    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return HEADER;
        }
        return ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Opens the popup only for BubbleTextView targets on non-accessible drags, and stores the
     * popup's pre-drag condition in the given options when one opened.
     */
    public void showPopupContainer(View v, DragOptions dragOptions) {
        if (v instanceof BubbleTextView && !dragOptions.isAccessibleDrag) {
            PopupContainerWithArrow popupContainer = PopupContainerWithArrow.showForIcon((BubbleTextView) v);
            if (popupContainer != null) {
                dragOptions.preDragCondition = popupContainer.createPreDragCondition();
            }
        }
    }

    /**
     * Empties the shared list in place; no change notification is sent here.
     */
    public void clearApps() {
        mAppsList.clear();
    }

    /**
     * Replaces the contents, also of an empty (or cleared) list, and notifies the adapter.
     */
    public void updateApps(List<CustomApp> appList) {
        // Does nothing while the list field is null; otherwise the same list object is refilled
        // and every row rebound.
        if (mAppsList != null) {
            mAppsList.clear();
            mAppsList.addAll(appList);
            notifyDataSetChanged();
        }
    }

    /**
     * Ignores the header; for any other row opens the system app-details screen for that row's
     * package, then rebinds the row.
     */
    void openAppDetails(int position) {
        if (!isPositionHeader(position)) {
            CustomApp app = getItem(position - 1);
            Intent appDetail = new Intent();
            appDetail.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appDetail.setData(Uri.fromParts("package", app.getPackageName(), null));
            mLauncher.startActivity(appDetail);

            notifyItemChanged(position);
        }
    }

    /**
     * Starts the system uninstall flow with a package URI in a new task; the row is rebound
     * afterwards but not removed from the list.
     */
    void startUninstall(int position) {
        if (!isPositionHeader(position)) {
            CustomApp app = getItem(position - 1);
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + app.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mLauncher.startActivity(intent);

            notifyItemChanged(position);
        }
    }

    /**
     * Header row showing mCustomAppHeader's drawable and opening a ShortcutDialog on tap.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        final ImageView mAddApp;

        HeaderViewHolder(View v) {
            super(v);
            mAddApp = v.findViewById(R.id.add_app);
            mAddApp.setImageDrawable(mCustomAppHeader.getAppHeader());
            mAddApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShortcutDialog(mLauncher).show();
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final BubbleTextView mBubbleTextView;

        public ViewHolder(View v) {
            super(v);
            mBubbleTextView = v.findViewById(R.id.icon);
            // Each new item holder reloads the shared locked-app list, so every click listener
            // sees the latest value.
            mLockedApps = Arrays.asList(SettingsProvider.getString(mLauncher, "launcher_locked_app_list", "").split(":|:"));
        }
    }
}
