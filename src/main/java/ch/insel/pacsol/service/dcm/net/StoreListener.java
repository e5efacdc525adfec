/*
 * Callback contract whose single method, store, is handed a StoreEvent.
 */
package ch.insel.pacsol.service.dcm.net;

/**
 * Store listener
 */
public interface StoreListener {

    void store(StoreEvent storeEvent);

}
