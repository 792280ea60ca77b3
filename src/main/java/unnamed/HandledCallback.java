/*
 * Reports whether the Dart side handled a key event.
 */
package unnamed;

public interface HandledCallback {
    void onHandled(boolean handled);
}
