package e;

/** A word in one language; id is its dictionary record, 0 when not looked up, -1 when absent. */
public class WordEntry {

    private final int id;
    private final String word;
    private final int langId;

    /**
     * Id 0 marks a word not yet looked up in the dictionary.
     */
    public WordEntry(String word, int langId) {
        this(0, word, langId);
    }

    public WordEntry(int id, String word, int langId) {
        this.id = id;
        this.word = word;
        this.langId = langId;
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public int getLangId() {
        return langId;
    }

    /** The shipped word list holds no transcriptions. */
    public String getTranscription() {
        return "";
    }

    @Override
    public String toString() {
        // The bare word, which is what list rows built with ArrayAdapter show.
        return word;
    }
}
