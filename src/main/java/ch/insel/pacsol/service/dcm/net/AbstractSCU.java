/*
 * Runs one client exchange per call: execute opens an association, lets the subclass perform its
 * command, then releases it, and also closes it if anything fails. Subclasses supply init, which
 * builds the association request, and command, which sends the DIMSE messages. Results travel back
 * through fields that subclasses set during command. The constructor adds a second connection for
 * the remote host and port to the device. Each open creates fresh single-thread executors, which
 * close shuts down.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.DcmException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executors;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.UID;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.dcm4che3.net.pdu.AAssociateRQ;

/**
 * Abstract Service Class User
 */
public abstract class AbstractSCU extends AbstractSC {

    /**
     * Presentation context ID used in every request. DICOM requires these IDs to be odd, and 1 is
     * the first odd value.
     */
    protected static final Integer PCID = 1;
    /**
     * Transfer syntaxes offered in each presentation context, so the remote may pick any of the
     * three.
     */
    protected static final String[] TS = {UID.ImplicitVRLittleEndian,
        UID.ExplicitVRLittleEndian, UID.ExplicitVRBigEndian};

     /**
     * Remote application target
     */
     protected Target remote;
     protected Connection remoteConn;

     protected Association association;

     protected Attributes attributes;

     /**
      * Constructor.
      * Note: This constructor is only called in the child clients.
      *
      * @param local the local target
      * @param remote the remote target
      */
    public AbstractSCU(Target local, Target remote) {
        super(local);

        this.remote = remote;
        remoteConn = new Connection();
        configureRemoteConnection();
    }

    private void configureRemoteConnection() {

        remoteConn.setHostname(remote.getIp());
        remoteConn.setPort(remote.getPort());

        // Copies the TLS settings of the local connection, so that connect finds the local
        // connection compatible with this remote one.
        remoteConn.setTlsProtocols(localConn.getTlsProtocols());
        remoteConn.setTlsCipherSuites(localConn.getTlsCipherSuites());

        device.addConnection(remoteConn);
    }

    protected synchronized void execute(AttributeSet attributeSet)
            throws DcmException {

        // A null set leaves the attributes of an earlier call in place; only FindSCU and MoveSCU
        // read them.
        if (attributeSet != null) {
            attributes = attributeSet.getAttributes();
        }

        try {
            open();
            command();
            close();
        } catch (DcmException e) {
            close();
            throw (e);
        }
    }

    protected synchronized void execute()
            throws DcmException {
        execute(null);
    }

    /**
     * Open association with abstract syntax, transfer capability
     * and remote.
     *
     * @throws DcmException
     */
    protected void open()
            throws DcmException {

        // init runs first, so a failing request build throws before any executor exists.
        AAssociateRQ request = init();
        executorService = Executors.newSingleThreadExecutor();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        device.setExecutor(executorService);
        device.setScheduledExecutor(scheduledExecutorService);

        try {
            association = ae.connect(remoteConn, request);
        } catch (RuntimeException | IOException | InterruptedException
            | IncompatibleConnectionException
            | GeneralSecurityException e) {
            throw new DcmException("open failed", e);
        }
    }

    /**
     * Initialize association request.
     *
     * @throws DcmException
     */
    protected abstract AAssociateRQ init()
            throws DcmException;

    /**
     * Perform dicom command.
     *
     * @throws DcmException
     */
    protected abstract void command()
            throws DcmException;

    /**
     * Close session.
     *
     * @throws DcmException
     */
    protected void close()
            throws DcmException {

        // Release applies only to an established association. Waiting first lets the handlers see
        // every pending response, which FindSCU and MoveSCU rely on for their results.
        if (association != null && association.isReadyForDataTransfer()) {
            try {
                association.waitForOutstandingRSP();
                association.release();
            } catch (RuntimeException | IOException | InterruptedException e) {
                throw new DcmException("close failed", e);
            }
        }

        if (executorService != null) {
            executorService.shutdown();
        }

        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

}
