// Stands in for dcm4che's org.dcm4che3.net.ApplicationEntity: holds only the members pacsol calls,
// plus the package-private getters Association and Device use.
package org.dcm4che3.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.net.pdu.AAssociateRQ;

/** An AE title with its connections and, as acceptor, the transfer capabilities it accepts. */
public class ApplicationEntity {

    private final String aet;
    private final List<Connection> connections = new ArrayList<>();
    private final List<TransferCapability> transferCapabilities = new ArrayList<>();
    private boolean associationAcceptor;
    private Device device;

    public ApplicationEntity(String aet) {
        this.aet = aet;
    }

    public void addConnection(Connection conn) {
        connections.add(conn);
    }

    public void setAssociationAcceptor(boolean associationAcceptor) {
        this.associationAcceptor = associationAcceptor;
    }

    public void addTransferCapability(TransferCapability tc) {
        transferCapabilities.add(tc);
    }

    /**
     * Opens an association to remote over this AE's (first) connection, with this AE as the calling
     * AE. Throws IOException when the socket cannot be opened or the peer rejects or aborts.
     */
    public Association connect(Connection remote, AAssociateRQ rq)
            throws IOException, InterruptedException, IncompatibleConnectionException, GeneralSecurityException {
        if (connections.isEmpty())
            throw new IncompatibleConnectionException("AE " + aet + " has no connection");
        if (remote.getHostname() == null || remote.getPort() <= 0)
            throw new IncompatibleConnectionException("remote connection has no hostname or port");
        return Association.connect(this, connections.get(0), remote, rq);
    }

    String getAETitle() {
        return aet;
    }

    boolean isAssociationAcceptor() {
        return associationAcceptor;
    }

    List<TransferCapability> getTransferCapabilities() {
        return transferCapabilities;
    }

    Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }
}
