package c;

import e.WordEntry;

/** The head of a result page: the word looked up. */
public class ResultCard {

    /**
     * The entry the card shows, speaks and opens examples for.
     */
    private final WordEntry wordEntry;

    public ResultCard(WordEntry wordEntry) {
        this.wordEntry = wordEntry;
    }

    public WordEntry getWordEntry() {
        return wordEntry;
    }
}
