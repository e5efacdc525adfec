// Stands in for dcm4che's org.dcm4che3.net.service.DicomServiceRegistry: holds only the members
// pacsol calls, and the DimseRQHandler methods through which the device hands it requests.
package org.dcm4che3.net.service;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.DimseRQHandler;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.PresentationContext;

/** Hands each request to the service for its command; a request no service takes is refused. */
public class DicomServiceRegistry implements DimseRQHandler {

    private final List<DicomService> services = new CopyOnWriteArrayList<>();

    public void addDicomService(DicomService service) {
        services.add(service);
    }

    @Override
    public void onDimseRQ(Association as, PresentationContext pc, Attributes cmd, PDVInputStream data)
            throws IOException {
        int field = cmd.getInt(Tag.CommandField, 0);
        for (DicomService service : services) {
            if (service.getCommandField() == field) {
                service.onDimseRQ(as, pc, cmd, data);
                return;
            }
        }
        Attributes rsp = new Attributes();
        rsp.setInt(Tag.Status, VR.US, Status.UnrecognizedOperation);
        as.writeDimseRSP(pc, cmd, rsp);
    }

    @Override
    public void onClose(Association as) {
        for (DicomService service : services)
            service.onClose(as);
    }
}
