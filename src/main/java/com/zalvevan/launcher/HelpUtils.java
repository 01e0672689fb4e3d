package com.zalvevan.launcher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Base64;
import android.util.TypedValue;

import com.zalvevan.launcher.util.ThemeHelper;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the settings screens, the contacts bar, the top card and the weather
 * notifications.
 */
public class HelpUtils {

    /**
     * Generates a list of integers that contain all of the material colors
     * from R.xml.material_colors
     *
     * @return a list of integers representing all of the material parsed colors
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static List<Integer> getAllMaterialColors(Context context) throws
            IOException, XmlPullParserException {
        /* Gets all the colors from XML */
        XmlResourceParser xrp = context.getResources().getXml(R.xml.material_colors);
        List<Integer> allColors = new ArrayList<>();
        // Walks the whole XML and parses the text of every element named color. Color.parseColor
        // throws IllegalArgumentException on a bad value, and the caller's catch does not handle
        // it.
        while (xrp.next() != XmlResourceParser.END_DOCUMENT) {
            String s = xrp.getName();
            if ("color".equals(s)) {
                /* grab the color value */
                String color = xrp.nextText();
                allColors.add(Color.parseColor(color));
            }
        }
        return allColors;
    }

    public static Bitmap stringToBitmap(String encodedString){
        Bitmap bitmap = null;
        try {
                // Any decode error, including bad Base64, is caught, and null is returned.
                byte[] decodedBytes = Base64.decode(encodedString,
                        Base64.DEFAULT);
                bitmap
                        = BitmapFactory.decodeByteArray(decodedBytes, 0,
                        decodedBytes.length);
            } catch (Exception e) {
            e.getMessage();
        }
        return bitmap;
    }

    /**
     * True when the device has a fingerprint sensor and the app may use it.
     */
    public static boolean checkFingerprintHardwareAndPermission(Context context,
            FingerprintManager fingerprintManager) {
        return fingerprintManager != null
                && context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED
                && fingerprintManager.isHardwareDetected();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The settings theme of the stored theme number, as CyanideActivity picks it.
     */
    public static int getCustomThemeResId(Context context) {
        switch (ThemeHelper.getTheme(context)) {
            case ThemeHelper.THEME_BLACKOUT:
                return R.style.Theme_Material_Blackout_Settings;
            case ThemeHelper.THEME_LIGHT:
                return R.style.Theme_Material_Light_Settings;
            default:
                return R.style.Theme_Material_Dark_Settings;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
