/*
 * Builds the dcm4che objects that all the DICOM services here share: a device, one application
 * entity named by the local target's AE title, and a local connection. The constructor creates
 * these objects with a default-built Config. It then calls configureLocalService, which copies the
 * config values and the local port onto the connection and links all three together. Subclasses
 * add a role on top: AbstractSCP binds the connection to accept associations, and AbstractSCU adds
 * a remote connection and connects out.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;

/**
 * Abstract Service Class
 */
public class AbstractSC {
    
    /**
     * Supplies the AE title for the entity and the port for the local connection.
     */
    protected Target local;

    protected Config config;

    protected Device device;
    protected ApplicationEntity ae;
    protected Connection localConn;

    /**
     * dcm4che asynchronous operation thread pool
     */
    protected ExecutorService executorService;
    /**
     * Both pools stay null until a subclass starts or opens, and they are handed to the device
     * there.
     */
    protected ScheduledExecutorService scheduledExecutorService;

    /**
     * Constructor.
     *
     * @param local the local target
     */
    public AbstractSC(Target local) {

        this.local = local;
        this.config = new Config.ConfigBuilder().build();
        this.device = new Device("pacsol");
        ae = new ApplicationEntity(local.getAet());
        localConn = new Connection();

        configureLocalService();
    }

    /**
     * Runs from the constructor, so it may use only the objects already made there. It sets no
     * hostname and binds nothing; subclasses do that in start or connect.
     */
    protected void configureLocalService() {

        localConn.setReceivePDULength(config.getReceivePDULength());
        localConn.setSendPDULength(config.getSendPDULength());
        localConn.setMaxOpsInvoked(config.getMaxOpsInvoked());
        localConn.setMaxOpsPerformed(config.getMaxOpsPerformed());
        localConn.setPackPDV(config.getPackPDV());
        localConn.setConnectTimeout(config.getConnectTimeout());
        localConn.setRequestTimeout(config.getRequestTimeout());
        localConn.setAcceptTimeout(config.getAcceptTimeout());
        localConn.setReleaseTimeout(config.getReleaseTimeout());
        localConn.setResponseTimeout(config.getResponseTimeout());
        localConn.setRetrieveTimeout(config.getRetrieveTimeout());
        localConn.setIdleTimeout(config.getIdleTimeout());
        localConn.setSocketCloseDelay(config.getSocketCloseDelay());
        localConn.setSendBufferSize(config.getSendBufferSize());
        localConn.setReceiveBufferSize(config.getReceiveBufferSize());
        localConn.setTcpNoDelay(config.getTcpNoDelay());
        localConn.setPort(local.getPort());
        
        device.addApplicationEntity(ae);
        device.addConnection(localConn);
        ae.addConnection(localConn);

    }

}
