/*
 * Hosts a listening exercise over one favourite list. It rebuilds the list from the extras,
 * applies the list's colour theme and places either the translation fragment or the plain
 * listen-and-choose fragment in the content area. The public methods expose the list and theme and
 * keep the question count: updateProgress raises it and sets the title, isLastQuestion compares it
 * with QUESTIONS, and finishExercise shows a toast and closes.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dordelin.alldict.cspl.R;

import model.Exercise;
import model.Item;
import model.Theme;

import ui.listen.ListenChooseFragment;
import ui.listen.ListenChooseTransFragment;

import util.TtsPlayer;

/** Runs one exercise (extra "type") of ten questions on a favourite list (extras id, name, color, image). */
public class LearnActivity extends AppCompatActivity {

    static final int QUESTIONS = 10;
    private Item dictionary;
    private Theme colorTheme;
    private int question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        dictionary = new Item(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
        colorTheme = Theme.fromColor(dictionary.getColor());
        setTheme(colorTheme.getStyle());
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and replacing it again would lose that fragment's state.
        if (savedInstanceState == null) {
            boolean trans = Exercise.ExerciseType.LISTEN_CHOOSE_TRANS.name().equals(extras.getString("type"));
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, trans ? new ListenChooseTransFragment() : new ListenChooseFragment())
                    .commit();
        }
    }

    public Item getDictionary() {
        return dictionary;
    }

    public Theme getColorTheme() {
        return colorTheme;
    }

    /** Counts the question about to be shown and shows the count in the title. */
    public void updateProgress() {
        // question starts at 0, so the first call shows "1 / 10". It is a plain field and starts
        // again at 0 if the activity is recreated.
        question++;
        setTitle(question + " / " + QUESTIONS);
    }

    public boolean isLastQuestion() {
        // Becomes true once updateProgress has run ten times, that is, while the tenth question is
        // shown.
        return question >= QUESTIONS;
    }

    public void finishExercise() {
        TtsPlayer.getInstance(this).showToast(getString(R.string.exercise_finished));
        finish();
    }
}
