package model;

/** One spinner entry: a label, the order or type it stands for, and its arrow (down or up, shown or not). */
public class SpinnerItem {

    public enum Kind { NAME_UP, DATE_DOWN, NAME_DOWN, DATE_UP, RANDOM, ALL, WORD, TRANSLATION }

    private final String label;
    private final Kind kind;
    private final boolean arrowDown;
    private final boolean arrowShown;

    public SpinnerItem(String label, Kind kind, boolean arrowDown, boolean arrowShown) {
        this.label = label;
        this.kind = kind;
        this.arrowDown = arrowDown;
        this.arrowShown = arrowShown;
    }

    public Kind getKind() {
        return kind;
    }

    @Override
    public String toString() {
        // With arrowShown false the direction is ignored. Label "Date", shown and pointing down,
        // gives "Date ↓".
        return arrowShown ? label + (arrowDown ? " \u2193" : " \u2191") : label;
    }
}
