/*
 * Holds one receiving association's random ID, its calling AE title and the number of objects
 * stored on it so far, starting at 0.
 */
package ch.insel.pacsol.service.dcm.net;

import java.util.UUID;

/**
 * Store session
 */
public class StoreSession {

    protected UUID id;
    protected String aet;
    protected Integer count;

    public StoreSession(UUID id, String aet) {
        this.id = id;
        this.aet = aet;
        this.count = 0;
    }

    public UUID getId() {
        return id;
    }

    public String getAet() {
        return aet;
    }

    public Integer getCount() {
        return count;
    }

    protected void increment() {
        count++;
    }

}
