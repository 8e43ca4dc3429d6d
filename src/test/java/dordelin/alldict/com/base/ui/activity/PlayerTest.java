/*
 * Robolectric tests of the word player screen. Each test that opens PlayerActivity first stores
 * three words in list 1 through ProgressManager, then checks the pager, the order and type
 * spinners, the play/pause icon and the actions sent to PlayerService. Service commands are
 * delivered by hand with buildService, because Robolectric only records started services. The main
 * looper is advanced either fully with idle or by a fixed span with idleFor, so that timed page
 * moves can be observed. The last test drives the Playlist singleton directly, without the
 * activity.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.Scroller;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import data.ProgressManager;
import dordelin.alldict.com.base.service.PlayerService;
import dordelin.alldict.com.base.util.ViewPagerCustomDuration;
import dordelin.alldict.cspl.R;
import e.WordEntry;
import model.Item;
import model.SpinnerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import support.AppTest;

import util.Playlist;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class PlayerTest extends AppTest {

    /**
     * Returns the activity after setup, for tests that do not need to drive its lifecycle any
     * further.
     */
    private static PlayerActivity open() {
        return player().get();
    }

    private static ActivityController<PlayerActivity> player() {
        for (String word : new String[] {"pes", "dům", "kočka"}) {
            // The words are stored before the activity is built because setup() loads the list.
            // Only "pes" gets a real translation, "pies", so a test can tell a word page from its
            // translation page.
            ProgressManager.getInstance(app()).addWord(1, new WordEntry(word, 0), word.equals("pes") ? "pies" : "x");
        }
        // The id 1 matches the list the words were added to. The first test expects this colour
        // extra to become the green primary colour of the theme.
        Intent intent = new Intent().putExtra("id", 1).putExtra("name", "My words").putExtra("color", "#388E3C");
        // setup() runs create through resume, so the pager and the spinners are already filled
        // when the controller is returned.
        return Robolectric.buildActivity(PlayerActivity.class, intent.setClass(app(), PlayerActivity.class)).setup();
    }

    private static ViewPager pager(PlayerActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    private static int icon(PlayerActivity activity) {
        // Reads which drawable resource the play/pause button was given, through the Robolectric
        // shadow, so tests compare resource ids rather than images.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }

    private static ServiceController<PlayerService> service(String action) {
        // Every call builds a new PlayerService instance and delivers a single start command with
        // startId 1.
        return Robolectric.buildService(PlayerService.class, new Intent(action)).create().startCommand(0, 1);
    }

    private static void idleFor(long millis) {
        // Moves the main looper clock forward by the given span and runs only the tasks that fall
        // due within it, so delayed posts can be checked step by step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void thePlayerShowsTheListInTheSavedOrderAndType() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("player_order", 2).putInt("player_type", 1).apply();
        PlayerActivity activity = open();
        TypedValue primary = new TypedValue();
        // Resolves colorPrimary from the activity's own theme to check that the colour extra was
        // applied.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(activity.getColor(R.color.green), primary.data);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Name \u2193", ((Spinner) activity.findViewById(R.id.spPlayerOrder)).getSelectedItem().toString());
        assertEquals(SpinnerItem.Kind.WORD, Playlist.getInstance().getKind());
        assertEquals(3, pager(activity).getAdapter().getCount());
        // In descending name order "pes" comes before "kočka" and "dům". With the WORD type, its
        // page shows the word followed by its translation.
        assertEquals(List.of("pes", "pies"), texts(pager(activity)).subList(0, 2));
    }

    @Test
    public void changingOrderOrTypeIsSavedAndRebuildsThePages() {
        PlayerActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spPlayerOrder)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.spPlayerType)).setSelection(2);
        // Lets the spinner selection listeners run; they save each choice and rebuild the pages.
        idle();
        assertEquals(SpinnerItem.Kind.TRANSLATION, Playlist.getInstance().getKind());
        assertEquals(2, util.Settings.getInstance(activity).getPlayerType());
        // With order 0 the first page is titled "dům", the alphabetically first of the three
        // words.
        assertEquals("dům", pager(activity).getAdapter().getPageTitle(0));
        ((Spinner) activity.findViewById(R.id.spPlayerOrder)).setSelection(2);
        idle();
        assertEquals(2, util.Settings.getInstance(activity).getPlayerOrder());
        // Order 2 puts "pes" first again, the same order as in the first test.
        assertEquals("pes", pager(activity).getAdapter().getPageTitle(0));
    }

    @Test
    public void streamingPlaysAWordWaitsAndMovesOnUntilPaused() {
        PlayerActivity activity = open();
        // Clicking play swaps the icon to pause and asks for PlayerService with action.stream. The
        // test then delivers that command itself.
        activity.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(R.drawable.ic_pause_circle_outline_white_48dp, icon(activity));
        assertEquals("action.stream", shadowOf(app()).getNextStartedService().getAction());
        // Clears the record so that the later getNextStartedService sees only the start caused by
        // the timed page move.
        shadowOf(app()).clearStartedServices();
        ServiceController<PlayerService> service = service("action.stream");
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        idleFor(1500);
        assertEquals(0, pager(activity).getCurrentItem());
        idleFor(2000);
        // The pager is still on page 0 at 1500 ms and on page 1 by 3500 ms, so the move happens
        // between those two times. The move also sends action.play for the new word.
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals("action.play", shadowOf(app()).getNextStartedService().getAction());
        // A second action.stream command, with startId 2, turns streaming off: the icon goes back
        // to play and the foreground state is stopped.
        service.withIntent(new Intent("action.stream")).startCommand(0, 2);
        idle();
        assertEquals(R.drawable.ic_play_circle_outline_white_48dp, icon(activity));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void nextAndPreviousWrapAround() {
        PlayerActivity activity = open();
        service("action.prev");
        idle();
        // Going back from page 0 wraps to the last page, index 2 of 3. Going forward from there
        // wraps back to 0.
        assertEquals(2, pager(activity).getCurrentItem());
        service("action.next");
        idle();
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void theIntervalIsSpokenAndLeavingStopsTheService() {
        ActivityController<PlayerActivity> player = player();
        PlayerActivity activity = player.get();
        activity.findViewById(R.id.btnInterval).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Nothing is stored for the interval, so the spoken text shows the value the activity uses
        // when none is saved.
        assertEquals("Pause interval: 2.0", shadowOf(tts).getLastSpokenText());
        shadowOf(app()).clearStartedServices();
        // Taking the activity through pause, stop and destroy must send action.stopforeground to
        // PlayerService.
        player.pause().stop().destroy();
        assertEquals("action.stopforeground", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void pageScrollsTakeTwiceTheTime() throws Exception {
        ViewPagerCustomDuration pager = (ViewPagerCustomDuration) pager(open());
        pager.setCurrentItem(1, true);
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        // Reads ViewPager's private mScroller by reflection to check that the smooth move to page
        // 1 was given 400 ms.
        assertEquals(400, ((Scroller) scroller.get(pager)).getDuration());
    }

    @Test
    public void playlistOrdersAndWraps() {
        String[] names = {"b", "c", "a"};
        // The words are added in the order b, c, a with empty translations, so insertion order
        // differs from name order.
        for (String name : names) ProgressManager.getInstance(app()).addWord(1, new WordEntry(name, 0), "");
        // The first argument matches the list id 1 used by addWord above.
        Item list = new Item(1, "", "", "");
        Playlist playlist = Playlist.getInstance();
        // Worked orders for words added b, c, a: name up gives a, b, c; name down gives c, b, a;
        // date down, newest first, gives a, c, b; date up gives the insertion order b, c, a.
        String[] expected = {"[a, b, c]", "[c, b, a]", "[a, c, b]", "[b, c, a]"};
        SpinnerItem.Kind[] kinds = {SpinnerItem.Kind.NAME_UP, SpinnerItem.Kind.NAME_DOWN, SpinnerItem.Kind.DATE_DOWN, SpinnerItem.Kind.DATE_UP};
        for (int i = 0; i < kinds.length; i++) {
            playlist.load(app(), list, new SpinnerItem("", kinds[i], false, false));
            // Removes the separator that each entry's text puts before its empty translation,
            // leaving only the names.
            assertEquals(expected[i], playlist.getWords().toString().replace(" \u2013 ", ""));
        }
        playlist.load(app(), list, new SpinnerItem("", SpinnerItem.Kind.RANDOM, false, false));
        assertEquals(3, playlist.getWords().size());
        playlist.moveToPrevious();
        // RANDOM still keeps all 3 words. Moving back from the start wraps to index 2, and moving
        // forward from there wraps to 0.
        assertEquals(2, playlist.getPosition());
        playlist.moveToNext();
        assertEquals(0, playlist.getPosition());
    }
}
