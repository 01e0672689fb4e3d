/*
 * Starts one activity under Robolectric, draws its window over the default wallpaper into a PNG
 * and prints the texts it shows. start takes the activity from the activity system property, or
 * else the package's home activity. It registers the stub calendar and contacts providers, takes
 * the activity through start-up and lets posted work run for three seconds before drawing.
 * printTexts then walks the view tree from the window's decor view.
 */
package com.zalvevan.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.StubCalendarProvider;
import com.android.providers.contacts.StubContactsProvider;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts one activity under Robolectric as Android would, saves a screenshot of its window under
 * target/ and prints the texts it shows. Not part of the test run; see README.
 * -Dactivity=NAME picks the activity; the default is the home activity, found by its MAIN/HOME
 * intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setPackage(context.getPackageName());
            // Limited to this package, so no other home app can be picked; resolveActivity gives
            // null when nothing matches.
            ResolveInfo home = context.getPackageManager().resolveActivity(intent, 0);
            name = home.activityInfo.name;
        } else {
            intent = new Intent();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // The explicit component sends the intent to exactly that class, whether it came from the
        // property or from the HOME lookup.
        intent.setClassName(context, name);
        // Robolectric's host part: the device's calendar and contacts providers (stubs/).
        Robolectric.setupContentProvider(StubCalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advances the main looper's clock by three seconds and runs what falls due, so delayed
        // work and animations are done before drawing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // Drawn at the window's size; the qualifiers give a 720 by 1280 pixel screen (360 by 640
        // dp at xhdpi's 2x).
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The home screen is see-through: the placeholder wallpaper stands behind it.
        Drawable wallpaper = activity.getDrawable(R.drawable.default_wallpaper);
        wallpaper.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        wallpaper.draw(canvas);
        root.draw(canvas);
        // The target directory must already exist, as FileOutputStream doesn't create it.
        File out = new File("target", type.getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + name + "; screenshot: " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as buttons are printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
