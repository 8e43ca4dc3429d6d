package model;

/** The kinds of exercise a list can be practised with. */
public final class Exercise {

    /**
     * The names go into intent extras and toggle keys, so renaming one loses its stored toggles.
     */
    public enum ExerciseType { LISTEN_CHOOSE, LISTEN_CHOOSE_TRANS }

    private Exercise() {
    }
}
