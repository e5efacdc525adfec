/*
 * Turns the shared setup into an acceptor. The constructor marks the entity as an acceptor that
 * takes any SOP class in any transfer syntax. start creates the pools the device needs and binds
 * its connections, so it listens on the local port. stop unbinds and shuts the pools down, and the
 * null checks let it run even if start never did.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.Config;
import ch.insel.pacsol.service.dcm.DcmException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executors;

import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.TransferCapability;

/**
 * Abstract Service Class Provider
 */
public abstract class AbstractSCP extends AbstractSC {

    /**
     * Constructor.
     *
     * @param local the local target
     */
    public AbstractSCP(Target local) {
        super(local);

        // Replaces the config, device, entity and connection that the superclass built with fresh
        // ones, so the acceptor settings below and the second configureLocalService call apply to
        // these new objects.
        this.config = new Config.ConfigBuilder().build();
        this.device = new Device("pacsol");
        ae = new ApplicationEntity(local.getAet());
        localConn = new Connection();

        ae.setAssociationAcceptor(true);
        // A null SOP class with "*" and a wildcard transfer syntax list let any presentation
        // context be accepted in the SCP role.
        ae.addTransferCapability(new TransferCapability(
                null, "*", TransferCapability.Role.SCP, new String[]{"*"}));
        configureLocalService();
    }

    public void start() throws DcmException {

        executorService = Executors.newCachedThreadPool();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        device.setExecutor(executorService);
        device.setScheduledExecutor(scheduledExecutorService);

        try {
            device.bindConnections();
        } catch (RuntimeException | IOException | GeneralSecurityException e) {
            throw new DcmException("open failed", e);
        }
    }

    public void stop() throws DcmException {

        try {
            device.unbindConnections();
        } catch (RuntimeException e) {
            throw new DcmException("close failed", e);
        }

        if (executorService != null) {
            executorService.shutdown();
        }

        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

}
