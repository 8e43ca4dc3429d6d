/*
 * Before the tests of a subclass run, OnlineServices is started and the dictionary.url and
 * glosbe.url system properties are pointed at it; the server is stopped afterwards. Before each
 * test, six singleton fields are cleared so each test builds them anew for the current Robolectric
 * application, and media sources get a fixed length. The helpers start activities, drain the main
 * looper, poll for background work, and search view trees by their text.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import d.Dictionary;
import data.ProgressManager;
import online.OnlineServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import util.AudioPlayer;
import util.Playlist;
import util.Settings;
import util.TtsPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs each test on a fresh app (singletons dropped) with the stand-in online services on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The server is shared by every test of one class, from BeforeClass to AfterClass.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes the system choose a port; the actual port is read back to build the URL.
        // Both properties point at the same server, which routes requests by path.
        server = OnlineServices.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("dictionary.url", url);
        System.setProperty("glosbe.url", url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void freshApp() throws Exception {
        for (Class<?> type : new Class<?>[] {Dictionary.class, ProgressManager.class, Settings.class, TtsPlayer.class,
                AudioPlayer.class, Playlist.class}) {
            // Each listed class must declare a static field named instance; otherwise
            // getDeclaredField throws NoSuchFieldException and the test fails before it starts.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // ProgressManager is the only one closed before its reference is dropped. On the first
            // test the field is still null, so the instanceof check is false.
            if (instance.get(null) instanceof ProgressManager) ((ProgressManager) instance.get(null)).close();
            instance.set(null, null);
        }
        // Every media source is reported as 300 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
        // Lets the work posted during create and resume run before the test inspects the activity.
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times with 25 ms sleeps, about 10 s in all, then fails the assertion if
        // the condition still does not hold.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the visible TextViews under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE adds nothing, and neither do its children. Texts are gathered
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The visible view under root that shows the text. */
    protected static View withText(View root, String text) {
        // The search is depth-first and returns the first view whose whole text equals the given
        // text, or null if there is none.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
