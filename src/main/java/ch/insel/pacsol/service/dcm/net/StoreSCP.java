/*
 * Receives objects from remote senders and passes each one to the registered listeners as an
 * in-memory DICOM file. The constructor installs a registry that answers C-ECHO and C-STORE, and
 * start from AbstractSCP then listens. Each association gets a StoreSession with a fresh UUID on
 * its first stored object. Every object raises a data event carrying the session's running count.
 * When the association closes, a completion event follows and the UUID is dropped from the set of
 * active IDs.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.PDVInputStream;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.net.service.BasicCEchoSCP;
import org.dcm4che3.net.service.BasicCStoreSCP;
import org.dcm4che3.net.service.DicomServiceRegistry;

/**
 * Store DICOM file - special SOP Class
 */
public class StoreSCP extends AbstractSCP {

    /**
     * IDs of sessions whose association is still open. The set is synchronized because the
     * handlers run on the device's pool threads.
     */
    private Set<UUID> transactions = Collections.synchronizedSet(new HashSet<>());

    private List<StoreListener> listeners = new ArrayList<>();

    public StoreSCP(Target local) throws IOException {

        super(local);

        device.setDimseRQHandler(createServiceRegistry());
    }

    public void addStoreListener(StoreListener listener) {
        listeners.add(listener);
    }

    public void removeStoreListener(StoreListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the listeners on the calling thread, so a slow listener holds up the association whose
     * request it is handling.
     */
    protected void fireStoreListeners(StoreEvent event) {
        for (StoreListener storeListener : listeners) {
            storeListener.store(event);
        }
    }

    private DicomServiceRegistry createServiceRegistry() {

        DicomServiceRegistry serviceRegistry;

        serviceRegistry = new DicomServiceRegistry();
        serviceRegistry.addDicomService(new BasicCEchoSCP());
        serviceRegistry.addDicomService(new Handler());
        return serviceRegistry;
    }

    /**
     * C-STORE request handler
     */
    class Handler extends BasicCStoreSCP {

        protected void store(Association as, PresentationContext pc,
                Attributes rq, PDVInputStream data, Attributes rsp)
                throws IOException {

            DicomOutputStream dos;
            Attributes fmi;
            String cuid, iuid, ts;

            cuid = rq.getString(Tag.AffectedSOPClassUID);
            iuid = rq.getString(Tag.AffectedSOPInstanceUID);
            ts = pc.getTransferSyntax();
            fmi = as.createFileMetaInformation(iuid, cuid, ts);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The file meta group is written in Explicit VR Little Endian. The dataset bytes are
            // then copied as received, in the negotiated syntax.
            dos = new DicomOutputStream(baos, UID.ExplicitVRLittleEndian);

            // The session is kept as an association property, so all objects of one association
            // share one session.
            StoreSession session = (StoreSession) as.getProperty(StoreSession.class);
            if (session == null) {
                session = createSession(as);
                as.setProperty(session);
            }
            // The count goes up before the event is built, so the first object of an association
            // carries count 1.
            session.increment();

            rsp.setInt(Tag.Status, VR.US, Status.Success);
            dos.writeFileMetaInformation(fmi);
            data.copyTo(dos);
            dos.close();

            StoreEvent event = new StoreEvent(session, baos.toByteArray());
            fireStoreListeners(event);
        }

        /**
         * Create a new session for a new association.
         *
         * @param as the association
         * @return the new session
         */
        private StoreSession createSession(Association as) {

            StoreSession session;
            UUID id;
            String aet;

            id = UUID.randomUUID();
            //randomUUID can in rare cases generate an existing UUID
            aet = as.getCallingAET();
            // Loops until the ID is not in use by another open association.
            while (transactions.contains(id)) {
                id = UUID.randomUUID();
            }
            transactions.add(id);
            session = new StoreSession(id, aet);
            return session;
        }

        @Override
        public void onClose(Association as) {

            super.onClose(as);
            StoreSession session = (StoreSession) as.getProperty(StoreSession.class);
            // Only associations that stored at least one object have a session, so other
            // associations raise no completion event.
            if (session != null) {
                transactions.remove(session.getId());
                StoreEvent event = new StoreEvent(session, true);
                fireStoreListeners(event);
            }
        }

    }

}
