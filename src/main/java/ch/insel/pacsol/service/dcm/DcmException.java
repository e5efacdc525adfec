/*
 * Checked exception that wraps a cause, with or without a message.
 */
package ch.insel.pacsol.service.dcm;

public class DcmException extends Exception {

    public DcmException(String message, Throwable t) {
        super(message, t);
    }

    public DcmException(Throwable t) {
        super(t);
    }
}
