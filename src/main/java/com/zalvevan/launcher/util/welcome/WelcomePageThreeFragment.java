/*
 * Offers a welcome page that applies the bundled default wallpaper. A tap scales the drawable to
 * the display's pixel size, sets it through WallpaperManager, shows a snackbar and opens the home
 * screen a second later. The two helper methods pass the screen size to each other through the
 * width and height fields, so they must run in order.
 */
package com.zalvevan.launcher.util.welcome;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvevan.launcher.R;

import java.io.IOException;

public class WelcomePageThreeFragment extends Fragment {

    private WallpaperManager wallpaperManager;

    private BitmapDrawable bitmapDrawable;

    private DisplayMetrics displayMetrics;

    private Bitmap defaultWallpaper, scaledWallpaper;

    private int height, width;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wallpaperManager = WallpaperManager.getInstance(getActivity().getApplicationContext());
        // The cast assumes the drawable is a bitmap; if getDrawable returns null, defaultWallpaper
        // stays null and is only touched when a tap scales it.
        bitmapDrawable = (BitmapDrawable) getActivity().getDrawable(R.drawable.default_wallpaper);
        if (bitmapDrawable != null) {
            defaultWallpaper = bitmapDrawable.getBitmap();
        }
        View view = inflater.inflate(R.layout.welcome_screen_page_three, container, false);
        Button wallpaperButton = view.findViewById(R.id.set_wallpaper_button);
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: SetBitmapSize reads the width and height fields that this call
                // fills in.
                GetScreenWidthHeight();
                SetBitmapSize();
                try {
                    wallpaperManager.setBitmap(scaledWallpaper);
                    wallpaperManager.suggestDesiredDimensions(width, height);
                    Snackbar.make(getActivity().findViewById(R.id.root_view),
                            getString(R.string.default_wallpaper_set), Snackbar.LENGTH_LONG).show();
                    // The one-second delay keeps the snackbar visible before leaving the page; the
                    // null check skips navigation if the fragment was detached in the meantime.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((WelcomeActivity) getActivity()).launchHomeScreen();
                            }
                        }
                    }, 1000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    public void GetScreenWidthHeight() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
    }

    public void SetBitmapSize() {
        // Scales to exactly the screen size without keeping the aspect ratio, e.g. a 1080 by 1920
        // display yields a 1080 by 1920 bitmap; false turns off bilinear filtering.
        scaledWallpaper = Bitmap.createScaledBitmap(defaultWallpaper, width, height, false);
    }
}
