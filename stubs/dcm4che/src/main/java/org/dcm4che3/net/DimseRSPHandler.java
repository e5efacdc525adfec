// Stands in for dcm4che's org.dcm4che3.net.DimseRSPHandler: holds only the members pacsol calls.
package org.dcm4che3.net;

import org.dcm4che3.data.Attributes;

/** Receives the responses (pending ones, then the final one) to the request with this message id. */
public class DimseRSPHandler {

    private final int msgId;

    public DimseRSPHandler(int msgId) {
        this.msgId = msgId;
    }

    int getMessageID() {
        return msgId;
    }

    /** Called for each response: cmd is the response command, data its data set or null. */
    public void onDimseRSP(Association as, Attributes cmd, Attributes data) {
    }

    /** Called when the association ends before the final response came. */
    void onClose(Association as) {
    }
}
