/*
 * Captures a store session's ID, calling AE and count for one notification. The notification is
 * either a received object's bytes or a completion mark with no data.
 */
package ch.insel.pacsol.service.dcm.net;

/**
 * Store event
 */
public class StoreEvent extends StoreSession {

    protected boolean isComplete;
    protected byte[] data;

    public StoreEvent(StoreSession session, byte[] data) {
        super(session.getId(), session.getAet());

        // The count is copied at this moment, so later increments of the session do not change the
        // event.
        this.count = session.getCount();
        this.isComplete = false;
        this.data = data;
    }

    public StoreEvent(StoreSession session, boolean isComplete) {
        this(session, null);

        this.isComplete = isComplete;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public byte[] getData() {
        return data;
    }

}
