// Stands in for dcm4che's org.dcm4che3.net.DimseRQHandler: what a Device hands its incoming DIMSE
// requests to (pacsol gives it a DicomServiceRegistry).
package org.dcm4che3.net;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.pdu.PresentationContext;

public interface DimseRQHandler {

    /** A request: its command and, if it has one, its data set as a stream. */
    void onDimseRQ(Association as, PresentationContext pc, Attributes cmd, PDVInputStream data)
            throws IOException;

    /** The association has ended. */
    void onClose(Association as);
}
