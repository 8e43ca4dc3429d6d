package util;

import android.content.Context;

import data.ProgressManager;

import model.Exercise;
import model.SpinnerItem;
import model.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Picks the questions of an exercise from the words of a list. */
public class QuizSession {

    /**
     * The order does not affect which word is picked, since picks are random.
     */
    private static final SpinnerItem BY_DATE = new SpinnerItem("", SpinnerItem.Kind.DATE_UP, false, false);
    private final Context context;
    private final Exercise.ExerciseType type;
    private final int listId;
    private final boolean allLanguages;
    private final Random random = new Random();
    /**
     * -1 before the first question, so nothing is excluded then.
     */
    private int lastId = -1;

    /** With allLanguages false, only words of the languages switched on for this type are asked. */
    public QuizSession(Context context, Exercise.ExerciseType type, int listId, boolean allLanguages) {
        this.context = context;
        this.type = type;
        this.listId = listId;
        this.allLanguages = allLanguages;
    }

    public Exercise.ExerciseType getType() {
        return type;
    }

    /**
     * A random word of the list, other than the last one where the list allows, read afresh so its
     * progress is current; when every language is switched off, all words are asked.
     */
    public Word nextWord() {
        List<Word> words = ProgressManager.getInstance(context).getWords(listId, BY_DATE);
        List<Word> asked = new ArrayList<>();
        for (Word word : words) {
            // The word's language id is the toggle index, and type.toString() is the enum name,
            // the same string the toggle keys use.
            if (allLanguages || Settings.getInstance(context).getOnOff(word.getLanguageId(), type.toString())) {
                asked.add(word);
            }
        }
        if (asked.isEmpty()) asked = words;
        Word next;
        do {
            // The list must hold at least one word; with none, nextInt(0) throws.
            next = asked.get(random.nextInt(asked.size()));
        } while (asked.size() > 1 && next.getId() == lastId);
        lastId = next.getId();
        return next;
    }
}
