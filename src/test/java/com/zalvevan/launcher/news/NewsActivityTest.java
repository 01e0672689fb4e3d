/*
 * Runs NewsActivity against a separate news server process that all tests share. startServer picks
 * a free port, launches NewsServer.java with the JVM's single-file source launcher, and waits
 * until the port accepts connections. Before each test, writeArticles rewrites the JSON file the
 * server reads and the settings point news_api_url at that port, so a test can rewrite the file
 * mid-test to change what the next load returns. The activity runs on Robolectric's paused main
 * looper while its downloads run on real threads, and await and loaded step the looper until the
 * list settles.
 */
package com.zalvevan.launcher.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** NewsActivity against the stand-in news server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    private static Process server;
    private static Path dir;
    private static int port;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // The relative paths resolve against the working directory of the test run, and the image
        // is copied under the name that every article's urlToImage field carries.
        dir = Files.createDirectories(Paths.get("target/news-test"));
        Files.copy(Paths.get("stubs/news-server/harbour.png"), dir.resolve("a.png"), StandardCopyOption.REPLACE_EXISTING);
        // Binding port 0 lets the OS pick a free port. The socket closes before the server starts,
        // so the port is only very likely to still be free.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Both stdout and stderr go to the log file in the test directory, which is the place to
        // look when startup fails.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/news-server/NewsServer.java", "" + port, dir + "/articles.json")
                .redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
        // Tries to connect every 200 ms for up to 90 s. On timeout, or once the process has
        // exited, the last connection error is rethrown, so a crashed server fails at once instead
        // of waiting out the deadline.
        for (long end = System.currentTimeMillis() + 90000; ; Thread.sleep(200)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) throw e;
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // waitFor after the kill, so the process is gone before the JVM carries on.
        server.destroyForcibly().waitFor();
    }

    @Before
    public void pointAtServer() throws Exception {
        // The default data: Bridge and Library from google-news, then Orchard from espn.
        writeArticles("Bridge", "Library", "espn:Orchard");
        SettingsProvider.putString(app, "news_api_url", "http://127.0.0.1:" + port + "/v2/");
    }

    /** Articles of google-news, or of espn where the title starts with "espn:". */
    private static void writeArticles(String... titles) throws Exception {
        // Built with single quotes that are turned into double quotes on write, so titles must not
        // contain a quote. For "espn:Orchard" the entry gets source id espn and the title Orchard,
        // and its author, description and url all derive from Orchard.
        String json = "";
        for (String t : titles) {
            // %<s reuses the previous argument, so after the source id every field is built from
            // the stripped title.
            json += (json.isEmpty() ? "" : ",") + String.format("{'source':{'id':'%s'},'author':'By %s',"
                    + "'title':'%<s','description':'About %<s','url':'https://example.com/%<s',"
                    + "'urlToImage':'a.png','publishedAt':'2024-05-14'}",
                    t.startsWith("espn:") ? "espn" : "google-news", t.replace("espn:", ""));
        }
        // Replaces the whole file, so later requests see only these articles.
        Files.write(dir.resolve("articles.json"), ("{'articles':[" + json + "]}").replace('\'', '"').getBytes("UTF-8"));
    }

    /** Runs the main looper until done holds, the background work on its own threads (bounded). */
    private static void await(BooleanSupplier done) throws Exception {
        // Idles the main looper for 20 ms of fake time, then sleeps 20 ms of real time, so
        // background threads can progress and their posts to the main thread get run. After 20 s
        // it gives up without failing and leaves the caller's assertions to report what went
        // wrong.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A final idle, so work posted just after the condition became true (such as binding rows)
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits for both sources: the espn download comes second and holds the spinner on (a pull
     * turns it on before both).
     */
    private static RecyclerView loaded(NewsActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.news_swiperefresh);
        // Done only when the adapter is set and the spinner is off. Checking the adapter alone
        // would return after the first source.
        await(() -> list.getAdapter() != null && !swipe.isRefreshing());
        return list;
    }

    private static NewsActivity start() {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // loading begins here.
        return Robolectric.buildActivity(NewsActivity.class).setup().get();
    }

    private String opened() {
        // Consumes the next recorded started intent and returns its action and data string,
        // separated by a space.
        Intent open = shadowOf(app).getNextStartedActivity();
        return open.getAction() + " " + open.getDataString();
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt indexes laid-out child views, not adapter positions, so only rows that
        // currently have a view can be read.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheArticlesOfBothSourcesWithImagesAndATapOpensOne() throws Exception {
        // Listed as an app, so it can be started (and put on the quick-app bar).
        String entries = "";
        // Collects the class names of this package's activities that match MAIN plus LAUNCHER.
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(new Intent(
                Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            entries += entry.activityInfo.name + " ";
        }
        // The trailing space keeps a longer class name that shares the prefix from matching.
        assertTrue(entries, entries.contains(NewsActivity.class.getName() + " "));
        RecyclerView list = loaded(start());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bridge|By Bridge|About Bridge|2024-05-14", text(list, 0, R.id.title) + "|"
                + text(list, 0, R.id.author) + "|" + text(list, 0, R.id.sdetails) + "|" + text(list, 0, R.id.time));
        ImageView image = list.getChildAt(0).findViewById(R.id.galleryImage);
        await(() -> image.getDrawable() != null);
        // The width of the decoded bitmap shows that the served image was actually loaded into the
        // row.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Both a tap on the row and a tap on its image start ACTION_VIEW with that article's url.
        list.getChildAt(1).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/Library", opened());
        image.performClick();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/Bridge", opened());
        // The espn article comes after the google-news ones.
        list.layout(0, 0, list.getWidth(), 10000);
        assertEquals("Orchard", text(list, 2, R.id.title));
    }

    @Test
    public void pullToRefreshShowsTheChangedListOnce() throws Exception {
        NewsActivity activity = start();
        loaded(activity);
        writeArticles("Harbour", "espn:Market");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.news_swiperefresh);
        long t = SystemClock.uptimeMillis();
        // A drag down from y=50 to y=1050 in 50 px steps: DOWN at 50, MOVE from 100 to 1000, and
        // UP at 1050. Event times run from t+5 to t+105 ms.
        for (int y = 50; y <= 1050; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, y == 50 ? MotionEvent.ACTION_DOWN
                    : y == 1050 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Robolectric draws nothing, so the spinner view never hears its animation end, when the
        // layout calls the refresh listener; report that end as a draw would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so it needs reflection and setAccessible.
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));
        RecyclerView list = loaded(activity);
        // Two rows and not five: the old articles are replaced, not appended to.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Market", text(list, 1, R.id.title));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void reopenedWithOnlyEspnArticlesWithoutImagesListsEachOnce() throws Exception {
        loaded(start());
        writeArticles("espn:Orchard", "espn:Market");
        Path data = dir.resolve("articles.json");
        // Removes every image name, so the reopened list loads articles that have no image.
        Files.write(data, new String(Files.readAllBytes(data), "UTF-8").replace("a.png", "").getBytes("UTF-8"));
        // A second activity started while the first still exists. Each article must appear once.
        RecyclerView list = loaded(start());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Orchard Market", text(list, 0, R.id.title) + " " + text(list, 1, R.id.title));
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.galleryImage)).getDrawable());
    }

    @Test
    public void withoutNetworkItSaysSo() throws Exception {
        // With no active network the activity finds itself offline at start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestWithoutKeyIsRefusedAndShowsNothing() throws Exception {
        // An empty key. The test expects the request to be refused and the list to stay empty.
        SettingsProvider.putString(app, "news_api_key", "");
        assertEquals(0, loaded(start()).getAdapter().getItemCount());
        // Unlike the offline case, a refused request shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
