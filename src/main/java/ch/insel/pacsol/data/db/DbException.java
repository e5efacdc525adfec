package ch.insel.pacsol.data.db;

/**
 * Checked wrapper for the SQLExceptions raised by database operations.
 */
public class DbException extends Exception {
    public DbException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
