/*
 * Keeps the user's data in one SQLite database with three tables: the history of looked-up words,
 * the favourite lists, and the words that belong to a list through list_id and carry a progress
 * count. getInstance builds a single shared helper on the application context, and every method
 * opens the database through it. Lists and words are read through two private query helpers that
 * map cursor rows to Item and Word. The quiz methods build shuffled answer choices of at most four
 * words, and the answer methods move progress up or down.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dordelin.alldict.cspl.R;

import e.WordEntry;

import model.Item;
import model.SpinnerItem;
import model.Word;

import util.TtsPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The user's data in SQLite: search history, favourite lists, and the words of each list with their progress. */
public class ProgressManager extends SQLiteOpenHelper {

    /**
     * BackupActivity finds the database file by this name, so both classes depend on it.
     */
    public static final String DATABASE_NAME = "progress.db";
    /** The progress at which a word counts as learned. */
    public static final int LEARNED = 6;
    /**
     * Built on the application context, so the shared helper keeps no activity alive.
     */
    private static ProgressManager instance;
    private final Context context;

    private ProgressManager(Context context) {
        // SQLiteOpenHelper calls onCreate with this version only when the database file does not
        // exist yet.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    public static synchronized ProgressManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, lang INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE lists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, color TEXT, image TEXT)");
        db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, name TEXT, lang INTEGER,"
                + " translation TEXT, progress INTEGER DEFAULT 0, date INTEGER)");
        // Seeds one list so that the list screens and randomExercise find a row on a new install;
        // its name comes from the string resources.
        db.execSQL("INSERT INTO lists (name, color, image) VALUES (?, ?, ?)",
                new Object[] {context.getString(R.string.default_list), "#1976D2", "star"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Records a looked-up word as the newest history entry. */
    public void addToHistory(WordEntry entry) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting any earlier row for the same word and language first keeps one row per pair.
        // The fresh row with the current time then puts the word at the top of newest-first
        // history instead of listing it twice.
        db.delete("history", "name = ? AND lang = ?", new String[] {entry.getWord(), String.valueOf(entry.getLangId())});
        ContentValues values = new ContentValues();
        values.put("name", entry.getWord());
        values.put("lang", entry.getLangId());
        values.put("date", System.currentTimeMillis());
        db.insert("history", null, values);
    }

    /** History entries containing the filter, in the item's order, at most limit of them. */
    public List<WordEntry> search(SpinnerItem order, String filter, int limit) {
        List<WordEntry> found = new ArrayList<>();
        // The filter is wrapped in % on both sides, so an empty filter matches every entry, and a
        // % or _ in the filter acts as a LIKE wildcard. The limit is passed as the SQL LIMIT text.
        try (Cursor cursor = getReadableDatabase().query("history", new String[] {"name", "lang"}, "name LIKE ?",
                new String[] {"%" + filter + "%"}, null, null, orderBy(order.getKind()), String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                found.add(new WordEntry(cursor.getString(0), cursor.getInt(1)));
            }
        }
        return found;
    }

    public List<Item> getLists() {
        return lists(null);
    }

    /** A list chosen at random, for the exercises. */
    public Item randomExercise() {
        // RANDOM() ordering puts a random list first; get(0) throws IndexOutOfBoundsException when
        // the lists table is empty.
        return lists("RANDOM()").get(0);
    }

    private List<Item> lists(String order) {
        List<Item> lists = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("lists", new String[] {"id", "name", "color", "image"},
                null, null, null, null, order)) {
            while (cursor.moveToNext()) {
                lists.add(new Item(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return lists;
    }

    /** Adds a word with its translations (", " separated) to a list, unless the list holds it already. */
    public void addWord(int listId, WordEntry entry, String translation) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(listId), entry.getWord(), String.valueOf(entry.getLangId())};
        // A duplicate means the same list, word and language together, so one word can sit in
        // several lists, or in both languages of one list.
        try (Cursor cursor = db.rawQuery("SELECT id FROM words WHERE list_id = ? AND name = ? AND lang = ?", args)) {
            if (cursor.moveToFirst()) return;
        }
        ContentValues values = new ContentValues();
        values.put("list_id", listId);
        values.put("name", entry.getWord());
        values.put("lang", entry.getLangId());
        values.put("translation", translation);
        values.put("date", System.currentTimeMillis());
        db.insert("words", null, values);
    }

    /** The words of a list in the item's order. */
    public List<Word> getWords(int listId, SpinnerItem order) {
        return words("list_id = ?", new String[] {String.valueOf(listId)}, orderBy(order.getKind()), null);
    }

    private List<Word> words(String where, String[] args, String order, String limit) {
        List<Word> words = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("words", new String[] {"id", "name", "lang", "translation", "progress"},
                where, args, null, null, order, limit)) {
            while (cursor.moveToNext()) {
                words.add(new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4)));
            }
        }
        return words;
    }

    /** The word and up to three other words of the list, shuffled. */
    public List<Word> getWordOptions(Word word, int listId) {
        // The subquery keeps the lowest id of each distinct name in the list and language and
        // leaves out the word's own name, so words stored twice count once. The outer query then
        // takes three of those rows at random. For example, the word plus five other names in the
        // list gives the word and three of the five, shuffled.
        List<Word> options = words("id IN (SELECT MIN(id) FROM words WHERE list_id = ? AND lang = ? AND name <> ? GROUP BY name)",
                new String[] {String.valueOf(listId), String.valueOf(word.getLanguageId()), word.getName()}, "RANDOM()", "3");
        options.add(word);
        Collections.shuffle(options);
        return options;
    }

    /** A translation of the word and up to three translations of other words of the list, shuffled. */
    public List<Word> getTranslationOptions(Word word, int listId) {
        List<Word> options = new ArrayList<>();
        // The right answer goes in first, so the name check below also rejects any other word
        // whose first translation matches it.
        options.add(reversed(word));
        for (Word other : words("list_id = ? AND lang = ? AND id <> ?",
                new String[] {String.valueOf(listId), String.valueOf(word.getLanguageId()), String.valueOf(word.getId())}, "RANDOM()", null)) {
            Word option = reversed(other);
            // An option is dropped when isTranslation on the word accepts its name, when the name
            // is empty, or when an option already chosen has the same name.
            boolean taken = word.isTranslation(option.getName()) || option.getName().isEmpty();
            for (Word chosen : options) {
                taken |= chosen.getName().equals(option.getName());
            }
            // The loop still visits every remaining word after four options are chosen, because
            // the size check only stops adding. With few valid candidates the result holds fewer
            // than four.
            if (!taken && options.size() < 4) options.add(option);
        }
        Collections.shuffle(options);
        return options;
    }

    /** The first translation of a word as a word of the other language. */
    private Word reversed(Word word) {
        // split(", ") keeps only the text before the first comma and space, so a translation "x,
        // y" gives an option named "x". The id and progress stay those of the source row, and the
        // original name moves into the translation slot.
        return new Word(word.getId(), word.getTranslation().split(", ")[0], TtsPlayer.otherLang(word.getLanguageId()),
                word.getName(), word.getProgress());
    }

    public void addAnswer(Word word, int points) {
        // progress grows by points with no upper bound here, so it can pass LEARNED.
        getWritableDatabase().execSQL("UPDATE words SET progress = progress + ? WHERE id = ?", new Object[] {points, word.getId()});
    }

    /** A wrong answer takes one point of progress, down to 0. */
    public void addWrongAnswer(Word word) {
        // MAX keeps progress from going negative: progress 3 becomes 2, and 0 stays 0.
        getWritableDatabase().execSQL("UPDATE words SET progress = MAX(progress - 1, 0) WHERE id = ?", new Object[] {word.getId()});
    }

    public void setLearned(Word word, boolean learned) {
        // Marking a word learned writes LEARNED outright, and unmarking it writes 0, replacing any
        // count built up from answers.
        getWritableDatabase().execSQL("UPDATE words SET progress = ? WHERE id = ?", new Object[] {learned ? LEARNED : 0, word.getId()});
    }

    /**
     * Gives one ORDER BY clause for both the history and words tables, which share name and date
     * columns. id breaks ties between rows stamped in the same millisecond, and any kind not named
     * here falls to newest first.
     */
    private static String orderBy(SpinnerItem.Kind kind) {
        switch (kind) {
            case NAME_UP:
                return "name COLLATE NOCASE ASC";
            case NAME_DOWN:
                return "name COLLATE NOCASE DESC";
            case DATE_UP:
                return "date ASC, id ASC";
            case RANDOM:
                return "RANDOM()";
            default:
                return "date DESC, id DESC";
        }
    }
}
