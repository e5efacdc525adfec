// Stands in for dcm4che's org.dcm4che3.net.service.BasicCStoreSCP: holds only the members pacsol
// calls (store, onClose).
package org.dcm4che3.net.service;

import java.io.IOException;
import java.io.OutputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.PresentationContext;

/**
 * Answers C-STORE-RQ of any SOP class: store() gets the data set as a stream and may set the Status
 * in rsp (Success when it sets none; a failure status when it throws).
 */
public class BasicCStoreSCP extends DicomService {

    public BasicCStoreSCP() {
        super(0x0001);
    }

    @Override
    void onDimseRQ(Association as, PresentationContext pc, Attributes rq, PDVInputStream data) throws IOException {
        Attributes rsp = new Attributes();
        try {
            store(as, pc, rq, data, rsp);
        } catch (IOException e) {
            rsp.setInt(Tag.Status, VR.US, Status.OutOfResources);
            rsp.setString(Tag.ErrorComment, VR.LO, comment(e.getMessage()));
        } catch (RuntimeException e) {
            rsp.setInt(Tag.Status, VR.US, Status.CannotUnderstand);
            rsp.setString(Tag.ErrorComment, VR.LO, comment(e.toString()));
        }
        if (data != null)
            data.transferTo(OutputStream.nullOutputStream());
        as.writeDimseRSP(pc, rq, rsp);
    }

    // ErrorComment is LO: at most 64 characters
    private static String comment(String s) {
        return s == null ? null : s.length() > 64 ? s.substring(0, 64) : s;
    }

    /** Stores the data set; this default discards it. */
    protected void store(Association as, PresentationContext pc, Attributes rq, PDVInputStream data,
            Attributes rsp) throws IOException {
    }
}
