package c;

/** A section title on a result page. */
public class ResultTitle {

    /**
     * ResultAdapter shows this text as a bold row.
     */
    private final String title;

    public ResultTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
