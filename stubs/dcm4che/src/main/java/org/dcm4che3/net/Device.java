// Stands in for dcm4che's org.dcm4che3.net.Device: holds only the members pacsol calls, plus the
// package-private getters Association uses.
package org.dcm4che3.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Application entities, connections and the executor their associations run on. bindConnections
 * listens on each connection with a port and serves every accepted association on the executor.
 */
public class Device {

    private final String name;
    private final List<ApplicationEntity> aes = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private volatile Executor executor;
    private ScheduledExecutorService scheduledExecutor;
    private volatile DimseRQHandler dimseRQHandler;

    public Device(String name) {
        this.name = name;
    }

    public void addApplicationEntity(ApplicationEntity ae) {
        aes.add(ae);
        ae.setDevice(this);
    }

    public void addConnection(Connection conn) {
        connections.add(conn);
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setScheduledExecutor(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
    }

    public void setDimseRQHandler(DimseRQHandler dimseRQHandler) {
        this.dimseRQHandler = dimseRQHandler;
    }

    /** Listens on the port of each connection that has one; a thread per port accepts. */
    public synchronized void bindConnections() throws IOException, GeneralSecurityException {
        for (Connection conn : connections) {
            if (conn.getPort() <= 0)
                continue;
            ServerSocket server = new ServerSocket();
            try {
                server.setReuseAddress(true);
                server.bind(conn.getHostname() != null
                        ? new InetSocketAddress(conn.getHostname(), conn.getPort())
                        : new InetSocketAddress(conn.getPort()));
            } catch (IOException e) {
                server.close();
                unbindConnections();
                throw e;
            }
            servers.add(server);
            Thread t = new Thread(() -> acceptLoop(server, conn), name + "-accept-" + conn.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    public synchronized void unbindConnections() {
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
        servers.clear();
    }

    private void acceptLoop(ServerSocket server, Connection conn) {
        while (!server.isClosed()) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;   // closed by unbindConnections
            }
            Runnable serve = () -> Association.accept(this, conn, s);
            // With no executor set, this stub serves each association on a new daemon thread,
            // while dcm4che needs the device's executor to run its listeners and associations and
            // throws IllegalStateException when it has none.
            Executor e = executor;
            if (e != null) {
                e.execute(serve);
            } else {
                Thread t = new Thread(serve, name + "-association");
                t.setDaemon(true);
                t.start();
            }
        }
    }

    /** The AE with this title (compared without padding), or null. */
    ApplicationEntity getApplicationEntity(String aet) {
        for (ApplicationEntity ae : aes)
            if (ae.getAETitle().trim().equals(aet == null ? "" : aet.trim()))
                return ae;
        return null;
    }

    Executor getExecutor() {
        return executor;
    }

    DimseRQHandler getDimseRQHandler() {
        return dimseRQHandler;
    }
}
