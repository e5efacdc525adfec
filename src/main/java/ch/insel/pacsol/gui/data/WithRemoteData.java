/*
 * Adds no behaviour: every callback reaches the wrapped listener unchanged.
 */
package ch.insel.pacsol.gui.data;

public class WithRemoteData extends DataDecorator {

    public WithRemoteData(DataListener listener) {
        super(listener);
    }
}
