/*
 * Single-method hook that hands a result of type T back to its caller.
 */
package ch.insel.pacsol.gui;

public interface Callback<T> {
    void callback(T result);
}
