/*
 * Renders a drawable, badged for its user by the package manager, into a new square ARGB_8888
 * bitmap whose side is the platform's app icon size. It does this by setting the drawable's bounds
 * to the whole bitmap and drawing it on a canvas.
 */
package com.zalvevan.launcher.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/**
 * Draws icons into bitmaps of the launcher's icon size.
 */
public class LauncherIcons {

    /**
     * The icon at the standard size, with the work badge when the user is not the owner.
     */
    public static Bitmap createBadgedIconBitmap(Drawable icon, UserHandle user, Context context) {
        Drawable badged = context.getPackageManager().getUserBadgedIcon(icon, user);
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        badged.setBounds(0, 0, size, size);
        badged.draw(new Canvas(bitmap));
        return bitmap;
    }
}
