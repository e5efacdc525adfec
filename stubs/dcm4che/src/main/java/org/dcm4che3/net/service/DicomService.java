// Stands in for dcm4che's org.dcm4che3.net.service.DicomService: the common type of the services a
// DicomServiceRegistry holds. pacsol only uses it through BasicCEchoSCP and BasicCStoreSCP.
package org.dcm4che3.net.service;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.pdu.PresentationContext;

public abstract class DicomService {

    private final int commandField;

    /** commandField: the request this service answers (PS3.7 E.1). */
    DicomService(int commandField) {
        this.commandField = commandField;
    }

    int getCommandField() {
        return commandField;
    }

    abstract void onDimseRQ(Association as, PresentationContext pc, Attributes rq, PDVInputStream data)
            throws IOException;

    /** Called when an association of the device ends. */
    public void onClose(Association as) {
    }
}
