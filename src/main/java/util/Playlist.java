package util;

import android.content.Context;

import data.ProgressManager;

import model.Item;
import model.SpinnerItem;
import model.Word;

import java.util.ArrayList;
import java.util.List;

/** The words the player goes through, its position, and what it plays of each (word, translation or both). */
public class Playlist {

    /**
     * Shared across screens; PlayerWordFragment reads its words by index.
     */
    private static Playlist instance;
    private SpinnerItem.Kind kind = SpinnerItem.Kind.ALL;
    private List<Word> words = new ArrayList<>();
    private int position;

    public static synchronized Playlist getInstance() {
        if (instance == null) {
            instance = new Playlist();
        }
        return instance;
    }

    public SpinnerItem.Kind getKind() {
        return kind;
    }

    public void setKind(SpinnerItem.Kind kind) {
        this.kind = kind;
    }

    /** Loads the words of the list in the given order and starts at the first. */
    public void load(Context context, Item item, SpinnerItem order) {
        words = ProgressManager.getInstance(context).getWords(item.getId(), order);
        // Reset so the position never points past the end of the new list.
        position = 0;
    }

    public List<Word> getWords() {
        return words;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Not checked here; getCurrent throws if the position lies outside 0 to size - 1.
        this.position = position;
    }

    /** The word at the position, or null when the list is empty. */
    public Word getCurrent() {
        return words.isEmpty() ? null : words.get(position);
    }

    public void moveToNext() {
        // Wraps round: with 3 words, position 2 moves to 0.
        if (!words.isEmpty()) position = (position + 1) % words.size();
    }

    public void moveToPrevious() {
        // Adding the size keeps the result non-negative: with 3 words, position 0 moves to 2.
        if (!words.isEmpty()) position = (position - 1 + words.size()) % words.size();
    }
}
