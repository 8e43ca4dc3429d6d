package model;

/** A phrase whose example sentences are looked up, in the language langId. */
public class Phrase {

    private final String name;
    private final int langId;

    /**
     * Both values are fixed here and never change afterwards.
     */
    public Phrase(String name, int langId) {
        this.name = name;
        this.langId = langId;
    }

    public String getName() {
        return name;
    }

    public int getLangId() {
        return langId;
    }
}
