/*
 * Checked exception that wraps I/O failures from archive and DAO operations.
 */
package ch.insel.pacsol.data.file;

public class FileException extends Exception {
    public FileException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public FileException(Throwable cause) {
        super(cause);
    }
}
