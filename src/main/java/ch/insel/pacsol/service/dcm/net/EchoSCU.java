/*
 * Tests whether the remote answers a verification request. init offers the verification SOP class,
 * and command sends one C-ECHO and stores in echo whether it succeeded. echo returns that flag
 * after the association is closed.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Model;
import ch.insel.pacsol.service.dcm.DcmException;

import java.io.IOException;

import org.dcm4che3.data.Tag;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

public class EchoSCU extends AbstractSCU {

    boolean echo;

    public EchoSCU(Target local, Target remote) {
        super(local, remote);
    }

    public synchronized boolean echo()
            throws DcmException {

        super.execute();
        return echo;
    }

    @Override
    protected AAssociateRQ init() {

        AAssociateRQ request = new AAssociateRQ();
        String cuid = Model.Verification.getClassUID();

        request.setCalledAET(remote.getAet());
        request.addPresentationContext(new PresentationContext(PCID, cuid, TS));

        return request;
    }

    @Override
    protected void command()
            throws DcmException {

        try {
            DimseRSP rsp = association.cecho();
            // True only if a response arrived with status Success. A missing status reads as -1
            // and so counts as failure.
            echo = rsp.next() && rsp.getCommand().getInt(Tag.Status, -1) == Status.Success;
        } catch (IOException | InterruptedException | RuntimeException e) {
            throw new DcmException("echo failed", e);
        }
    }

}
