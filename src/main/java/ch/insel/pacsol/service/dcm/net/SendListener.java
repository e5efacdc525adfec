/*
 * Callback that StoreSCU calls after each file it sends, with progress counts.
 */
package ch.insel.pacsol.service.dcm.net;

/**
 * Send listener
 */
public interface SendListener {

    void send(SendEvent sendEvent);

}
