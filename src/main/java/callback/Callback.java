/*
 * The single varargs method lets every caller pass any number of values, including none.
 */
package callback;

/**
 * The app's one callback: a button animation, a popup or a dialog calls it when done.
 * call() means done; call(0) asks to close the popup.
 */
public interface Callback {
    void call(Object... params);
}
