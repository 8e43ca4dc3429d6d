package model;

/** An example sentence and its translation; either may hold highlighting spans. */
public class Example {

    private final String source;
    private final String target;

    /**
     * Both strings are kept as given, spans included; nothing is parsed here.
     */
    public Example(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }
}
