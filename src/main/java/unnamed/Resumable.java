package unnamed;

/** Delivers a value to a suspended caller. */
public interface Resumable {
    void resumeWith(Object value);
}
