package ch.insel.pacsol.util;

/**
 * A mutable value, for locals that anonymous classes write.
 */
public class Holder<T> {

    private T value;

    public Holder(T value) {
        this.value = value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
