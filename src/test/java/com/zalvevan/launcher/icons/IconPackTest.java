/*
 * Checks that an icon pack chosen in settings replaces quick-bar icons and picks today's calendar
 * icon. PackResources is registered for the pack's package in the shadow package manager and
 * serves an in-memory appfilter. Every drawable it opens is an 8x8 PNG filled with the resource id
 * as its colour, so the centre pixel of a bar icon shows which id the launcher chose. Because the
 * calendar's id depends on today's day of the month, a calendar icon of colour 2 proves the dated
 * icon was requested.
 */
package com.zalvevan.launcher.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.util.Xml;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.QuickBar;
import com.zalvevan.launcher.ShortcutInfo;
import com.zalvevan.launcher.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp")
public class IconPackTest {

    /**
     * An icon pack's resources: appfilter.xml, and as drawables, numbered by their colour, the
     * mail icon (1) and the calendar icons "cal_1" to "cal_31" (2 for today's, 3 for others).
     */
    private static class PackResources extends Resources {
        PackResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // Today's day is read on every call. The "cal_" name for today maps to 2, any other
            // day from 1 to 31 maps to 3, and any other name gives 0, getIdentifier's value for
            // not found.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // appfilter and mail share id 1; getXml ignores its id and always returns the same
            // document.
            return name.equals("appfilter") || name.equals("mail") ? 1
                    : name.equals("cal_" + today) ? 2 : name.matches("cal_([1-9]|[12]\\d|3[01])") ? 3 : 0;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                // Mail gets an item pointing at the drawable "mail", and the calendar gets a
                // calendar entry with the prefix "cal_".
                parser.setInput(new StringReader("<resources><item component=\"ComponentInfo{"
                        + "com.example.mail/com.example.mail.Main}\" drawable=\"mail\"/><calendar"
                        + " component=\"ComponentInfo{com.example.calendar/.Main}\" prefix=\"cal_\"/>"
                        + "</resources>"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // A dynamic proxy turns the plain pull parser into an XmlResourceParser. close does
            // nothing, and every other method is forwarded by name and parameter types to the
            // parser.
            return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {XmlResourceParser.class}, (proxy, m, args) ->
                            m.getName().equals("close") ? null : XmlPullParser.class
                                    .getMethod(m.getName(), m.getParameterTypes()).invoke(parser, args));
        }

        @Override
        public InputStream openRawResource(int id, TypedValue value) {
            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // The id is ORed into opaque black, so id 2 becomes 0xFF000002 and the pixel's low 24
            // bits read back 2.
            b.eraseColor(0xFF000000 | id);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, png);
            return new ByteArrayInputStream(png.toByteArray());
        }
    }

    private static int iconColor(CyanideLauncher launcher, String pkg) {
        Bitmap icon = ((ShortcutInfo) QuickBar.icon(launcher, pkg).getTag()).iconBitmap;
        // The alpha byte is masked off so the result compares directly with a resource id.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void iconPackReplacesBarIconsAndDatesTheCalendar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addPackage("com.example.pack");
        // Resource lookups for the pack's package through the shadow package manager now return
        // PackResources.
        ShadowPackageManager.resources.put("com.example.pack", new PackResources(app.getResources()));
        SettingsProvider.putString(app, "app_icon_pack", "com.example.pack");
        CyanideLauncher launcher = QuickBar.start("com.example.mail", "com.example.calendar",
                "com.example.notes");
        assertEquals(1, iconColor(launcher, "com.example.mail"));
        assertEquals(2, iconColor(launcher, "com.example.calendar"));
        int own = iconColor(launcher, "com.example.notes"); // not in the pack
        // notes has no entry in the appfilter, so its own icon must not carry any of the pack's
        // ids from 1 to 3.
        assertTrue(own < 1 || own > 3);
    }
}
