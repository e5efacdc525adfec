/*
 * Runs a study-root C-FIND against the remote and returns the matches. find stores the given keys
 * through execute, init offers the study-root class, and command sends the query. A Handler
 * collects the dataset of each pending response into a list. The list is taken from the handler
 * right after the request goes out and keeps filling as responses arrive. close waits for
 * outstanding responses, so find returns the list complete.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Model;
import ch.insel.pacsol.service.dcm.DcmException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.DimseRSPHandler;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

/**
 * Query/Retrieve Information Model - FIND SOP Class
 */
public class FindSCU extends AbstractSCU {

    protected List<Attributes> results;

    /**
     * Constructor
     *
     * @param local this target
     * @param remote remote target
     */
    public FindSCU(Target local, Target remote) {
        super(local, remote);
    }

    /**
     * Execute C-FIND
     *
     * @param attributeSet the C-FIND attribute set
     * @return the list of attributes that match C-FIND
     * @throws DcmException
     */
    public synchronized List<Attributes> find(AttributeSet attributeSet)
            throws DcmException {

        super.execute(attributeSet);
        return results;
    }

    /**
     * C-FIND initialize the request
     *
     * @return the request configured for C-FIND
     */
    @Override
    protected AAssociateRQ init() {

        AAssociateRQ request = new AAssociateRQ();
        String cuid = Model.StudyRoot.getClassUID();

        request.setCalledAET(remote.getAet());
        request.addPresentationContext(new PresentationContext(PCID, cuid, TS));

        return request;
    }

    /**
     * Execute the C-FIND
     *
     * @throws DcmException
     */
    @Override
    protected void command()
            throws DcmException {

        String cuid;
        Handler handler;

        try {
            // Reads back the abstract syntax that init put in the request, so the query uses
            // exactly the negotiated class.
            cuid = association.getAAssociateRQ().getPresentationContext(PCID)
                    .getAbstractSyntax();
            handler = new Handler(association.nextMessageID());
            // Priority 0 is medium, and the null argument leaves the transfer syntax to the one
            // negotiated for the context.
            association.cfind(cuid, 0, attributes, null, handler);
            results = handler.getResults();
        } catch (IOException | InterruptedException | RuntimeException e) {
            throw new DcmException("find failed", e);
        }
    }

    /**
     * C-FIND response handler
     */
    class Handler extends DimseRSPHandler {

        private List<Attributes> results = new ArrayList<>();

        public Handler(int id) {
            super(id);
        }

        @Override
        public void onDimseRSP(Association as, Attributes cmd, Attributes data) {

            super.onDimseRSP(as, cmd, data);
            int status = cmd.getInt(Tag.Status, -1);
            // Only pending responses carry a match, and the final Success response ends the query
            // without one. So two matches leave exactly two entries in the list.
            if (Status.isPending(status)) {
                results.add(data);
            }
        }

        public List<Attributes> getResults() {
            return results;
        }

    }
}
