// Stands in for dcm4che's org.dcm4che3.net.service.BasicCEchoSCP: holds only the member pacsol calls.
package org.dcm4che3.net.service;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.pdu.PresentationContext;

/** Answers C-ECHO-RQ with Success. */
public class BasicCEchoSCP extends DicomService {

    public BasicCEchoSCP() {
        super(0x0030);
    }

    @Override
    void onDimseRQ(Association as, PresentationContext pc, Attributes rq, PDVInputStream data) throws IOException {
        as.writeDimseRSP(pc, rq, new Attributes());
    }
}
