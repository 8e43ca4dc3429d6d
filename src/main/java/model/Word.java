/*
 * An immutable word of a favourite list whose translations are held in one string separated by ",
 * ". It builds speech URLs on the dictionary service, one for the word and one for its first
 * translation in the other language. It also checks an answer against the word or against any
 * single translation.
 */
package model;

import android.net.Uri;

import java.util.Arrays;

/** A word of a favourite list with its translations (comma separated) and learning progress. */
public class Word {

    private final int id;
    private final String name;
    private final int languageId;
    private final String translation;
    private final int progress;

    public Word(int id, String name, int languageId, String translation, int progress) {
        this.id = id;
        this.name = name;
        this.languageId = languageId;
        this.translation = translation;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLanguageId() {
        return languageId;
    }

    public String getTranslation() {
        return translation;
    }

    public int getProgress() {
        return progress;
    }

    public String getSound() {
        return sound(name, languageId);
    }

    /** The sound of the first translation, in the other language. */
    public String getTranslationSound() {
        // For the translation "dom, budynek" with languageId 1, this speaks "dom" with code "cs",
        // because otherLang maps 1 to 0.
        return sound(translation.split(", ")[0], util.TtsPlayer.otherLang(languageId));
    }

    public boolean isWord(String text) {
        return name.equals(text);
    }

    public boolean isTranslation(String text) {
        // An answer must equal one piece exactly. With "dom, budynek", "budynek" matches but
        // "dom,budynek" does not.
        return Arrays.asList(translation.split(", ")).contains(text);
    }

    @Override
    public String toString() {
        return name + " \u2013 " + translation;
    }

    private static String sound(String text, int langId) {
        // Uri.encode keeps spaces and accented letters inside the q parameter.
        return l.DictionaryFetcher.baseUrl() + "/tts?tl="
                + util.TtsPlayer.getLangCode(langId) + "&q=" + Uri.encode(text);
    }
}
