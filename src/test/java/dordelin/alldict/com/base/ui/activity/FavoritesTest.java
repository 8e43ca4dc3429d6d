/*
 * Robolectric tests drive the favourites, history and listening-exercise screens, and check the
 * stored word lists, answer progress and language switches. Helpers seed list 1 through
 * ProgressManager and then look words up again by name. Every MediaPlayer shadow is collected so
 * that played() can work out which word the current question is sounding. Taps go straight to
 * views found by id or text, and each check reads toasts, started intents, card colours or stored
 * progress.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import data.ProgressManager;
import dordelin.alldict.cspl.R;
import e.WordEntry;
import model.Exercise;
import model.SpinnerItem;
import model.Word;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import support.AppTest;

import util.QuizSession;
import util.Settings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class FavoritesTest extends AppTest {

    /**
     * Name-ascending sort item used only to read back list 1's words when searching by name.
     */
    private static final SpinnerItem BY_NAME = new SpinnerItem("", SpinnerItem.Kind.NAME_UP, false, false);
    /**
     * Filled by the listener registered before each test, in creation order; played() reads only
     * the last entry.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void listenToPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static ProgressManager progress() {
        return ProgressManager.getInstance(app());
    }

    /**
     * Eight pairs that alternate language ids 0 and 1 under addWords, which gives four words per
     * language. "auto" occurs as a Czech word, inside the Polish "samochód, auto", and as the
     * translation of "wóz".
     */
    private static final String[] FOUR_OF_EACH = {"pes", "pies", "kot", "kočka", "dům", "dom", "woda", "voda",
            "les", "las", "auto", "samochód, auto", "strom", "drzewo", "wóz", "auto"};

    /** Adds words with their translations; the words of even places are Czech, of odd places Polish. */
    private static void addWords(String... pairs) {
        // Pairs are read two strings at a time, so an odd-length argument fails on pairs[i + 1].
        // For example, i = 4 is pair 2 and gets language 4 / 2 % 2 = 0, while i = 6 is pair 3 and
        // gets language 1.
        for (int i = 0; i < pairs.length; i += 2) {
            progress().addWord(1, new WordEntry(pairs[i], i / 2 % 2), pairs[i + 1]);
        }
    }

    /**
     * Names are sorted so that assertions do not depend on the order in which options are
     * returned.
     */
    private static String names(List<Word> options) {
        return options.stream().map(Word::getName).sorted().collect(Collectors.toList()).toString();
    }

    private static void tapItem(android.app.Activity activity, int position) {
        // Assumes the activity's content root holds a ListView as its first child.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A null view and id 0 reach the item click listener with only the position.
        list.performItemClick(null, position, 0);
    }

    private static Intent list(String... extras) {
        // The defaults point at list 1, which addWords fills. Each extra uses its own name as both
        // key and value, so list("exercises") adds "exercises" = "exercises".
        Intent intent = new Intent().putExtra("id", 1).putExtra("name", "My words").putExtra("color", "#388E3C");
        for (String extra : extras) intent.putExtra(extra, extra);
        return intent;
    }

    private static Word word(String name) {
        for (Word word : progress().getWords(1, BY_NAME)) {
            if (word.getName().equals(name)) return word;
        }
        // Returns null when no word in list 1 has this name, so callers that chain getProgress
        // would then throw.
        return null;
    }

    private static List<String> options(View screen) {
        List<String> texts = new ArrayList<>();
        // The four answer texts are read in option order, so duplicates would show up in a set
        // size check.
        for (int id : new int[] {R.id.tvOption1, R.id.tvOption2, R.id.tvOption3, R.id.tvOption4}) {
            texts.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The word whose sound was played last. */
    private String played() {
        for (Word word : progress().getWords(1, BY_NAME)) {
            // Matches each word's sound, as a DataSource, against the most recently created
            // player. If no player was created yet, players.get(-1) throws
            // IndexOutOfBoundsException.
            if (DataSource.toDataSource(word.getSound()).equals(players.get(players.size() - 1).getDataSource())) return word.getName();
        }
        return null;
    }

    @Test
    public void aWordIsAddedToAListWithItsTranslations() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        MainActivityTest.search(main, "kolo");
        // "kolo" is looked up online, so the test waits until the history stack holds its page
        // before pressing the button.
        waitFor(() -> main.historyStack.size() > 0);
        main.findViewById(R.id.fabMain).performClick();
        // Starts the exact intent that MainActivity launched from the button.
        AddFavActivity activity = start(AddFavActivity.class, shadowOf(main).getNextStartedActivity());
        tapItem(activity, 0);
        assertEquals("Added to My words", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A stored word prints as its name, an en dash, then its translations.
        assertEquals("[kolo – rower, koło]", progress().getWords(1, BY_NAME).toString());
    }

    @Test
    public void favouritesOpenAListWithItsPlayerAndExercises() {
        FavoriteActivity lists = start(FavoriteActivity.class, new Intent());
        tapItem(lists, 0);
        Intent open = shadowOf(lists).getNextStartedActivity();
        // The first list row carries id 1, its name and a colour that differs from the one list()
        // supplies.
        assertEquals(List.of(1, "My words", "#1976D2"), List.of(open.getIntExtra("id", 0), open.getStringExtra("name"), open.getStringExtra("color")));

        // With no words yet, the exercise button shows a toast and starts nothing.
        FavoriteViewActivity empty = start(FavoriteViewActivity.class, list());
        empty.findViewById(R.id.btnListenChoose).performClick();
        assertEquals("This list has no words yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        addWords("pes", "pies", "kot", "kočka");
        FavoriteViewActivity view = start(FavoriteViewActivity.class, list());
        // Rows appear in name order, "kot" before "pes", each shown as word – translation.
        assertEquals(List.of("kot – kočka", "pes – pies"), texts(view.findViewById(R.id.lvFavWords)));
        view.findViewById(R.id.btnFavPlay).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.btnListenChooseTrans).performClick();
        Intent learn = shadowOf(view).getNextStartedActivity();
        assertEquals(List.of(LearnActivity.class.getName(), "LISTEN_CHOOSE_TRANS"),
                List.of(learn.getComponent().getClassName(), learn.getStringExtra("type")));

        // The "exercises" extra hides the word list and leaves the exercise buttons visible.
        FavoriteViewActivity exercises = start(FavoriteViewActivity.class, list("exercises"));
        assertEquals(View.GONE, exercises.findViewById(R.id.lvFavWords).getVisibility());
        assertEquals(View.VISIBLE, exercises.findViewById(R.id.btnListenChoose).getVisibility());
    }

    @Test
    public void historyListsNewestFirstAndReopensAWord() {
        progress().addToHistory(new WordEntry("pes", 0));
        progress().addToHistory(new WordEntry("kot", 1));
        HistoryActivity activity = start(HistoryActivity.class, new Intent());
        // The entry added last, "kot", is listed first.
        assertEquals(List.of("kot", "pes"), texts(activity.findViewById(android.R.id.content)));
        tapItem(activity, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The reopened word keeps the language id it was stored with, here 1.
        assertEquals(List.of("kot", 1), List.of(open.getStringExtra("name"), open.getIntExtra("langId", -1)));
    }

    @Test
    public void listenAndChooseTheWord() {
        addWords(FOUR_OF_EACH);
        LearnActivity activity = start(LearnActivity.class, list().putExtra("type", "LISTEN_CHOOSE"));
        View screen = activity.getWindow().getDecorView();
        // The title counts questions out of ten, starting at 1.
        assertEquals("1 / 10", activity.getTitle().toString());
        // The word whose sound plays is the right answer, and its option card is the parent of the
        // TextView showing it.
        String right = played();
        View card = (View) withText(screen, right).getParent();
        // Four distinct option texts, one of which is the played word.
        assertEquals(4, new HashSet<>(options(screen)).size());
        assertTrue(options(screen).contains(right));
        // A right answer raises progress from 0 to 1 and turns the card the good-answer colour.
        // The second tap at 208 moves on to the next question.
        card.performClick();
        assertEquals(1, word(right).getProgress());
        assertEquals(activity.getColor(R.color.theme_good_answer), ((CardView) card).getCardBackgroundColor().getDefaultColor());
        card.performClick();

        String next = played();
        // Taps the first option unless it is the right one, in which case it taps the second, so
        // the tap is always wrong.
        View wrong = (View) withText(screen, options(screen).get(options(screen).get(0).equals(next) ? 1 : 0)).getParent();
        wrong.performClick();
        // A wrong answer turns that card the error colour, and the asked word's progress reads 0
        // afterwards.
        assertEquals(activity.getColor(R.color.theme_error_answer), ((CardView) wrong).getCardBackgroundColor().getDefaultColor());
        assertEquals(0, word(next).getProgress());
        wrong.performClick();

        String skipped = played();
        int before = word(skipped).getProgress();
        screen.findViewById(R.id.btnSkip).performClick();
        // Skipping adds 2 to the skipped word's progress.
        assertEquals(before + 2, word(skipped).getProgress());
        String learned = played();
        screen.findViewById(R.id.cbLearned).performClick();
        // Ticking the learned box sets progress to ProgressManager.LEARNED.
        assertEquals(ProgressManager.LEARNED, word(learned).getProgress());
        // The learned box does not advance the question, so seven skips cover questions 4 to 10,
        // and skipping the tenth finishes the exercise with a toast.
        for (int question = 4; question <= 10; question++) {
            screen.findViewById(R.id.btnSkip).performClick();
        }
        assertTrue(activity.isFinishing());
        assertEquals("Exercise finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenAndChooseTheTranslationOfTheLanguagesSwitchedOn() {
        addWords("pes", "pies", "kot", "kočka", "dům", "dom", "las", "les");
        LearnActivity activity = start(LearnActivity.class, list().putExtra("type", "LISTEN_CHOOSE_TRANS"));
        View screen = activity.getWindow().getDecorView();
        // The first on/off button switches off language 0 for this exercise type; the setting is
        // stored and the button shows the off colour.
        screen.findViewById(R.id.btnOnOff1).performClick();
        assertFalse(Settings.getInstance(activity).getOnOff(0, "LISTEN_CHOOSE_TRANS"));
        assertEquals(activity.getColor(R.color.theme_off), ((android.graphics.drawable.ColorDrawable)
                screen.findViewById(R.id.btnOnOff1).getBackground()).getColor());
        for (int i = 0; i < 4; i++) {
            // Each round skips first, so every question checked here is drawn after language 0 was
            // switched off, and each asked word has language id 1.
            screen.findViewById(R.id.btnSkip).performClick();
            Word asked = word(played());
            assertEquals(1, asked.getLanguageId());
            View card = (View) withText(screen, asked.getTranslation()).getParent();
            card.performClick();
            assertEquals(activity.getColor(R.color.theme_good_answer), ((CardView) card).getCardBackgroundColor().getDefaultColor());
            // The last TextToSpeech instance is set to Polish after the correct translation card
            // is tapped.
            assertEquals("pl", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());
            card.performClick();
        }
    }

    @Test
    public void optionsProgressAndToggleRules() {
        addWords(FOUR_OF_EACH);
        Word dog = word("pes");
        // Options for "pes" are four language-0 names that include "pes" itself.
        assertEquals("[dům, les, pes, strom]", names(progress().getWordOptions(dog, 1)));
        assertEquals("[kočka, samochód, voda]", names(progress().getTranslationOptions(word("auto"), 1)));
        // A wrong answer on progress 0 leaves it at 0. After answers with 1 and 2 and then a wrong
        // one, progress reads 2, and un-learning resets it to 0.
        progress().addWrongAnswer(dog);
        assertEquals(0, word("pes").getProgress());
        progress().addAnswer(dog, 1);
        progress().addAnswer(dog, 2);
        progress().addWrongAnswer(dog);
        assertEquals(2, word("pes").getProgress());
        progress().setLearned(dog, false);
        assertEquals(0, word("pes").getProgress());

        // Switches off language 1 for LISTEN_CHOOSE. The session built with false draws only
        // language 0 in 20 draws, while the one built with true still asks a language 1 word at
        // least once in 50 draws.
        Settings.getInstance(app()).setOnOff(1, "LISTEN_CHOOSE");
        QuizSession czechOnly = new QuizSession(app(), Exercise.ExerciseType.LISTEN_CHOOSE, 1, false);
        QuizSession all = new QuizSession(app(), Exercise.ExerciseType.LISTEN_CHOOSE, 1, true);
        for (int i = 0; i < 20; i++) assertEquals(0, czechOnly.nextWord().getLanguageId());
        boolean polishAsked = false;
        for (int i = 0; i < 50; i++) polishAsked |= all.nextWord().getLanguageId() == 1;
        assertTrue(polishAsked);
    }
}
