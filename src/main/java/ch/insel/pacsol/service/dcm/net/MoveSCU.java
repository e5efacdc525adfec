/*
 * Asks the remote to send matching objects to another AE with a patient-root C-MOVE. move records
 * the destination target and runs execute. init offers the move class, and command sends the
 * request naming the destination's AE title. The Handler sets success from each response status.
 * Since close waits for all responses first, success reflects the final one.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Model;
import ch.insel.pacsol.service.dcm.DcmException;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.DimseRSPHandler;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

/**
 * Query/Retrieve Information Model - MOVE SOP Class
 */
public class MoveSCU extends AbstractSCU {

    /**
     * Store remote
     */
    protected Target store;

    /**
     * Written by the handler on each response and returned by move.
     */
    protected boolean success;

    public MoveSCU(Target local, Target remote) {
        super(local, remote);
    }

    public synchronized boolean move(AttributeSet attributeSet, Target store)
            throws DcmException {

        this.store = store;
        super.execute(attributeSet);
        return success;
    }

    @Override
    protected AAssociateRQ init() {

        AAssociateRQ request = new AAssociateRQ();
        String cuid = Model.PatientRootMove.getClassUID();

        request.setCalledAET(remote.getAet());
        request.addPresentationContext(new PresentationContext(PCID, cuid, TS));

        return request;
    }

    @Override
    protected void command()
            throws DcmException {

        String cuid, aet;
        Handler handler;

        try {
            cuid = association.getAAssociateRQ().getPresentationContext(PCID)
                    .getAbstractSyntax();
            aet = store.getAet();
            handler = new Handler(association.nextMessageID());
            // The destination is given by AE title only, so the remote must already know how to
            // reach that AE.
            association.cmove(cuid, 0, attributes, null, aet, handler);
        } catch (IOException | InterruptedException | RuntimeException e) {
            throw new DcmException("move failed", e);
        }
    }

    /**
     * C-MOVE response handler
     */
    class Handler extends DimseRSPHandler {

        public Handler(int id) {
            super(id);
        }

        @Override
        public void onDimseRSP(Association as, Attributes cmd, Attributes data) {

            super.onDimseRSP(as, cmd, data);
            int status = cmd.getInt(Tag.Status, -1);
            // Pending responses set false, and the final response decides. Three pending responses
            // followed by Success leave true; a failed final status leaves false.
            switch (status) {
                case Status.Success:
                    success = true;
                    break;
                default:
                    success = false;
            }
        }
    }

}
