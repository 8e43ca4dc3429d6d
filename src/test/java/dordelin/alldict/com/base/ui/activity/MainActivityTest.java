/*
 * Robolectric tests cover the dictionary's main screen: local and online lookup, suggestions,
 * language swapping, paste and clear, voice and shared-text input, back navigation, recreation,
 * the drawer and menu, the ad banner and the rating prompt. Helpers type a word and fire the
 * keyboard search action, then read the result list after idling the main looper. The expected
 * page is the word, three fixed action rows and then its translations. A final test calls
 * Dictionary and ProgressManager directly to check case-insensitive lookup, suggestions and
 * history deduplication.
 */
package dordelin.alldict.com.base.ui.activity;

import static android.view.Gravity.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import d.Dictionary;
import data.ProgressManager;
import dordelin.alldict.cspl.R;
import e.WordEntry;
import l.DictionaryFetcher;
import model.SpinnerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MainActivityTest extends AppTest {

    /**
     * Newest-first sort item, used with search to read the search history.
     */
    private static final SpinnerItem NEWEST = new SpinnerItem("", SpinnerItem.Kind.DATE_DOWN, false, false);

    private static MainActivity start(Intent intent) {
        return start(MainActivity.class, intent);
    }

    private static List<String> rows(MainActivity activity) {
        // Idles first so that UI updates posted by the search are applied before the rows are
        // read.
        idle();
        return texts(activity.findViewById(R.id.lvMainWords));
    }

    /**
     * Builds the rows a result page is expected to show: the word, the fixed "Speak", "Examples"
     * and "General" rows, then each translation in order.
     */
    private static List<String> page(String word, String... translations) {
        List<String> rows = new ArrayList<>(List.of(word, "Speak", "Examples", "General"));
        rows.addAll(List.of(translations));
        return rows;
    }

    static void search(MainActivity activity, String word) {
        AutoCompleteTextView field = activity.findViewById(R.id.editTextMain);
        field.setText(word);
        // Fires the IME search action, as the keyboard's search key would, rather than clicking a
        // button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String started(Activity activity) {
        // Throws NullPointerException if the activity started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void pick(AutoCompleteTextView field, int row) {
        // The drop-down is shown and the looper idled so the popup's ListView has laid out its
        // children before one is clicked.
        field.showDropDown();
        idle();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static void back(MainActivity activity) {
        // Goes through the dispatcher so that registered back callbacks run.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Test
    public void searchShowsTheTranslationsAndATapOpensOne() {
        MainActivity activity = start(new Intent());
        search(activity, "");
        // An empty query shows no rows.
        assertEquals(List.of(), rows(activity));
        search(activity, "Pes");
        // "Pes" is found as "pes", so lookup ignores case, and the search is recorded in history.
        assertEquals(page("pes", "pies"), rows(activity));
        assertEquals("[pes]", ProgressManager.getInstance(activity).search(NEWEST, "", 30).toString());
        withText(activity.findViewById(R.id.lvMainWords), "pies").performClick();
        // Tapping a translation row opens that word's own page with the original word as its
        // translation.
        assertEquals(page("pies", "pes"), rows(activity));
        activity.findViewById(R.id.btnCardSpeak).performClick();
        // Speaking on the reversed page uses Polish, and both pages sit on the history stack.
        assertEquals("pl", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());
        assertEquals(2, activity.historyStack.size());
    }

    @Test
    public void suggestionsComeFromTypedTextOrRecentWords() {
        MainActivity activity = start(new Intent());
        search(activity, "voda");
        search(activity, "les");
        AutoCompleteTextView field = activity.findViewById(R.id.editTextMain);
        field.setText("");
        // Touching the empty field offers recent searches, newest first, so "les" comes before
        // "voda" in row 1.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("les", field.getAdapter().getItem(0).toString());
        pick(field, 1);
        assertEquals(page("voda", "woda"), rows(activity));
        // Typing "m" and then "l" offers suggestions for "ml", and row 1 opens "mluvit".
        field.setText("m");
        field.append("l");
        pick(field, 1);
        assertEquals(page("mluvit", "mówić"), rows(activity));
    }

    @Test
    public void aWordOfTheOtherLanguageOffersTheSwap() {
        MainActivity activity = start(new Intent());
        search(activity, "pies");
        // "pies" is not a Czech entry, so a toast appears along with a card offering to translate
        // it from the other language.
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("'pies' translate to Czech"), texts(activity.findViewById(R.id.cvTranslateTo)));
        activity.findViewById(R.id.cvTranslateTo).performClick();
        // Tapping the card swaps the languages, opens the Polish word's page, puts "Polish" first
        // in the switcher and hides the card.
        assertEquals(page("pies", "pes"), rows(activity));
        assertEquals(List.of("Polish", "Czech"), texts(activity.findViewById(R.id.llMainSwitcher)));
        assertEquals(View.GONE, activity.findViewById(R.id.cvTranslateTo).getVisibility());
    }

    @Test
    public void anUnknownWordIsAskedOnline() throws Exception {
        MainActivity activity = start(new Intent());
        search(activity, "kolo");
        // "kolo" is not in the local dictionary, so its page comes from the online lookup.
        waitFor(() -> rows(activity).size() > 0);
        assertEquals(page("kolo", "rower", "koło"), rows(activity));
        assertEquals("[kolo]", ProgressManager.getInstance(activity).search(NEWEST, "", 30).toString());
        search(activity, "xyz");
        // A word unknown online also ends in the "Nothing found" toast.
        waitFor(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        String url = System.getProperty("dictionary.url");
        // Port 1 on loopback refuses the connection, and fetch then returns an empty string. The
        // property is restored afterwards.
        System.setProperty("dictionary.url", "http://127.0.0.1:1");
        assertEquals("", DictionaryFetcher.fetch("kolo", "cs", "pl"));
        System.setProperty("dictionary.url", url);
    }

    @Test
    public void pasteClearAndTheTwoButtons() {
        MainActivity activity = start(new Intent());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "dům"));
        activity.findViewById(R.id.btnPasteClean).performClick();
        assertEquals(page("dům", "dom"), rows(activity));
        activity.findViewById(R.id.btnPasteClean).performClick();
        assertEquals("", ((AutoCompleteTextView) activity.findViewById(R.id.editTextMain)).getText().toString());

        // With the "search_fab" preference off, a newly started activity does not show the search
        // button after a second of idling.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("search_fab", false).apply();
        MainActivity hidden = start(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(hidden.findViewById(R.id.fabMainSearch).getVisibility() != View.VISIBLE);
    }

    @Test
    public void voiceSearchAndTextFromOtherApps() {
        MainActivity activity = start(new Intent());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_mic));
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The voice search intent asks for Czech speech, and the recognised "voda" is searched
        // like typed text.
        assertEquals("cs-CZ", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("voda")));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard);
        assertEquals(page("voda", "woda"), rows(activity));

        // While activity checks are on, only the store intent registered here resolves. The mic
        // option then shows a toast and opens a market link instead of a recognizer.
        shadowOf(app()).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.googlequicksearchbox")), store);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_mic));
        assertEquals("Install a speech recognizer to search by voice", ShadowToast.getTextOfLatestToast());
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        shadowOf(app()).checkActivities(false);

        // Text shared with ACTION_SEND and text sent with ACTION_PROCESS_TEXT each open that
        // word's page on start.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "mléko");
        assertEquals(page("mléko", "mleko"), rows(start(send)));
        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "sýr");
        assertEquals(page("sýr", "ser"), rows(start(process)));
        // A start with name and langId opens a single word page, locks the drawer closed, and the
        // home button finishes it.
        MainActivity single = start(new Intent().putExtra("name", "pies").putExtra("langId", 1));
        assertEquals(page("pies", "pes"), rows(single));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) single.findViewById(R.id.drawer_layout)).getDrawerLockMode(START));
        single.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(single.isFinishing());
    }

    @Test
    public void backClosesTheDrawerRestoresAPageAndExitsOnTheSecondPress() {
        MainActivity activity = start(new Intent());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(START, false);
        back(activity);
        // Twenty 50 ms steps with computeScroll let the drawer's close animation finish so that
        // isDrawerOpen reads false.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(START));
        // Closing the drawer with back shows no exit toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        search(activity, "pes");
        search(activity, "voda");
        search(activity, "pies");
        // The failed "pies" search leaves no rows and adds no page, so the first back restores
        // "voda" and the next restores "pes".
        assertEquals(List.of(), rows(activity));
        back(activity);
        assertEquals(page("voda", "woda"), rows(activity));
        back(activity);
        assertEquals(page("pes", "pies"), rows(activity));
        back(activity);
        // At the first page, back only warns, and a second press finishes the activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
        // An activity opened for a single word finishes on the first back press.
        MainActivity one = start(new Intent().putExtra("name", "pes").putExtra("langId", 0));
        back(one);
        assertTrue(one.isFinishing());
    }

    @Test
    public void recreationRepeatsTheSearch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        search(controller.get(), "noc");
        // After recreation, the last search runs again and its page is shown.
        controller.recreate();
        assertEquals(page("noc", "noc"), rows(controller.get()));
    }

    @Test
    public void drawerAndMenuOpenTheirScreens() {
        MainActivity activity = start(new Intent());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.remove_ads).isVisible());
        assertEquals("Czech–Polish Dictionary v1.0", texts(nav.getHeaderView(0)).get(0));
        int[] items = {R.id.nav_fav, R.id.nav_hist, R.id.nav_exercises, R.id.nav_settings, R.id.remove_ads};
        Class<?>[] screens = {FavoriteActivity.class, HistoryActivity.class, FavoriteViewActivity.class,
                SettingsActivity.class, BillingActivity.class};
        // Each drawer item, taken in array order, must start the screen at the same index.
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), started(activity));
        }
        nav.getMenu().performIdentifierAction(R.id.nav_rate_app, 0);
        // Rating the app sets the rated flag. The intent it starts is taken off the queue so that
        // started() then reads the favourites intent.
        assertTrue(util.Settings.getInstance(activity).isRated());
        shadowOf(activity).getNextStartedActivity();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_fav));
        assertEquals(FavoriteActivity.class.getName(), started(activity));
    }

    @Test
    public void theBannerShowsAndTheRatingPromptComesAfterFiveLaunches() {
        MainActivity activity = start(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the stored launch count set to 5, the next start shows the rating dialog.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("launches", 5).apply();
        start(new Intent());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void dictionaryAndHistoryRules() {
        Dictionary dictionary = Dictionary.getInstance(app());
        // An unknown word gives an entry with id -1, and that entry has null translations.
        assertEquals(-1, dictionary.findEntry("pies", 0).getId());
        assertNull(dictionary.findTranslations(dictionary.findEntry("pies", 0)));
        // Lookup ignores case ("KÁVA") and works in both directions.
        assertEquals("kawa", dictionary.findTranslations(dictionary.findEntry("KÁVA", 0)).get(2).toString());
        assertEquals("káva", dictionary.findTranslations(dictionary.findEntry("kawa", 1)).get(2).toString());
        // Suggestions for "DZ" in language 1 ignore case and come back in this order.
        assertEquals(List.of("dzień", "dziecko", "dziękuję", "dzisiaj"),
                dictionary.getSuggestions("DZ", 1).stream().map(WordEntry::getWord).collect(Collectors.toList()));

        ProgressManager progress = ProgressManager.getInstance(app());
        // Adding "a" again moves it to the front rather than duplicating it. A limit of 2 then
        // gives [a, c], and name order gives the three distinct words.
        for (String word : new String[] {"a", "b", "c", "a"}) progress.addToHistory(new WordEntry(word, 0));
        assertEquals("[a, c]", progress.search(NEWEST, "", 2).toString());
        assertEquals("[a, b, c]", progress.search(new SpinnerItem("", SpinnerItem.Kind.NAME_UP, false, false), "", 30).toString());
    }
}
