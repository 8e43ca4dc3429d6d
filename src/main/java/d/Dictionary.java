package d;

import android.content.Context;

import c.ResultCard;
import c.ResultTitle;

import dordelin.alldict.cspl.R;

import e.WordEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The shipped two-language dictionary (res/raw/words.txt: a Czech word, a tab, a Polish word). */
public class Dictionary {

    /**
     * Built once on first use; getInstance is synchronized so only one is ever made.
     */
    private static Dictionary instance;

    /** Per language: word -> translations, in file order; a word's id is its place in both maps plus 1. */
    private final List<Map<String, List<String>>> words = new ArrayList<>();
    private final String generalTitle;

    private Dictionary(Context context) {
        generalTitle = context.getString(R.string.general);
        // Index 0 maps Czech to Polish and index 1 the reverse; a langId indexes this list
        // directly.
        words.add(new LinkedHashMap<>());
        words.add(new LinkedHashMap<>());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.words), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // A line without exactly one tab is skipped; "slovo\t" splits to one part, since
                // trailing empty parts are dropped.
                String[] pair = line.split("\t");
                if (pair.length == 2) {
                    // A repeated word keeps a single key with all its translations in file order.
                    words.get(0).computeIfAbsent(pair[0], k -> new ArrayList<>()).add(pair[1]);
                    words.get(1).computeIfAbsent(pair[1], k -> new ArrayList<>()).add(pair[0]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized Dictionary getInstance(Context context) {
        if (instance == null) {
            // The application context, so the instance holds no activity.
            instance = new Dictionary(context.getApplicationContext());
        }
        return instance;
    }

    /** The entry of a word in a language (case-insensitive); its id is -1 when the word is absent. */
    public WordEntry findEntry(String word, int langId) {
        String key = word.trim().toLowerCase(Locale.ROOT);
        // Ids of language 1 follow all language-0 words: with 100 Czech keys the first Polish key
        // gets id 101.
        int id = 1 + langId * words.get(0).size();
        for (String known : words.get(langId).keySet()) {
            // Only the query is lowercased, so just keys stored in lower case can match.
            if (known.equals(key)) return new WordEntry(id, known, langId);
            id++;
        }
        // An absent word keeps the caller's untrimmed text.
        return new WordEntry(-1, word, langId);
    }

    /** A result page: the card, the "general" title and one entry per translation; null when there is none. */
    public List<Object> findTranslations(WordEntry entry) {
        // Exact lookup without lowercasing, so the entry should come from findEntry.
        List<String> translations = words.get(entry.getLangId()).get(entry.getWord());
        if (translations == null) return null;
        List<Object> page = new ArrayList<>();
        page.add(new ResultCard(entry));
        page.add(new ResultTitle(generalTitle));
        for (String translation : translations) {
            // Each translation becomes an entry of the other language, with its own id, or -1.
            page.add(findEntry(translation, util.TtsPlayer.otherLang(entry.getLangId())));
        }
        return page;
    }

    /** Words of a language that start with the prefix (case-insensitive). */
    public List<WordEntry> getSuggestions(String prefix, int langId) {
        String start = prefix.trim().toLowerCase(Locale.ROOT);
        List<WordEntry> found = new ArrayList<>();
        for (String known : words.get(langId).keySet()) {
            // An empty prefix matches every word.
            if (known.startsWith(start)) found.add(findEntry(known, langId));
        }
        return found;
    }
}
