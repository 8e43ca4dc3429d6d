package e;

import java.util.ArrayList;
import java.util.List;

/** The result pages shown so far, newest on top. */
public class HistoryStack {

    /**
     * The end of the list is the top.
     */
    private final ArrayList<List<Object>> pages = new ArrayList<>();

    public void push(List<Object> page) {
        pages.add(page);
    }

    /** Removes and returns the top page, or null when there is none. */
    public List<Object> pop() {
        return pages.isEmpty() ? null : pages.remove(pages.size() - 1);
    }

    /** Returns the top page without removing it, or null when there is none. */
    public List<Object> peek() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int size() {
        return pages.size();
    }

    /** The word of the top page's card, or null when no page was shown. */
    public WordEntry current() {
        List<Object> page = peek();
        // Every page must start with a c.ResultCard. An empty page, or any other first item,
        // throws here.
        return page == null ? null : ((c.ResultCard) page.get(0)).getWordEntry();
    }

    /** The words of the top page's entries (its translations), joined by ", ". */
    public String translations() {
        List<String> words = new ArrayList<>();
        // Needs at least one page, as peek gives null otherwise. Items other than WordEntry are
        // skipped, so a page holding only its card gives "".
        for (Object item : peek()) {
            if (item instanceof WordEntry) words.add(((WordEntry) item).getWord());
        }
        return String.join(", ", words);
    }
}
