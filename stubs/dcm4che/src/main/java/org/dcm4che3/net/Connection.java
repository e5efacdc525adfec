// Stands in for dcm4che's org.dcm4che3.net.Connection: holds only the members pacsol calls, plus the
// package-private getters this package uses. The settings are held as given; TLS values are only held.
package org.dcm4che3.net;

/** A network connection's address (hostname, port) and its timeouts and PDU lengths. */
public class Connection {

    private String hostname;
    private int port;
    private int receivePDULength = 16378;
    private int sendPDULength = 16378;
    private int maxOpsInvoked;
    private int maxOpsPerformed;
    private boolean packPDV = true;
    private int connectTimeout;
    private int requestTimeout;
    private int acceptTimeout;
    private int releaseTimeout;
    private int responseTimeout;
    private int retrieveTimeout;
    private int idleTimeout;
    private int socketCloseDelay;
    private int sendBufferSize;
    private int receiveBufferSize;
    private boolean tcpNoDelay = true;
    private String[] tlsProtocols = {};
    private String[] tlsCipherSuites = {};

    public void setHostname(String hostname) { this.hostname = hostname; }
    /**
     * This stub stores any port; dcm4che's setPort throws IllegalArgumentException for a value
     * outside 1 to 65535 other than -1, its value for a connection that does not listen.
     */
    public void setPort(int port) { this.port = port; }
    public void setReceivePDULength(int receivePDULength) { this.receivePDULength = receivePDULength; }
    public void setSendPDULength(int sendPDULength) { this.sendPDULength = sendPDULength; }
    public void setMaxOpsInvoked(int maxOpsInvoked) { this.maxOpsInvoked = maxOpsInvoked; }
    public void setMaxOpsPerformed(int maxOpsPerformed) { this.maxOpsPerformed = maxOpsPerformed; }
    public void setPackPDV(boolean packPDV) { this.packPDV = packPDV; }
    public void setConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; }
    public void setRequestTimeout(int requestTimeout) { this.requestTimeout = requestTimeout; }
    public void setAcceptTimeout(int acceptTimeout) { this.acceptTimeout = acceptTimeout; }
    public void setReleaseTimeout(int releaseTimeout) { this.releaseTimeout = releaseTimeout; }
    public void setResponseTimeout(int responseTimeout) { this.responseTimeout = responseTimeout; }
    public void setRetrieveTimeout(int retrieveTimeout) { this.retrieveTimeout = retrieveTimeout; }
    public void setIdleTimeout(int idleTimeout) { this.idleTimeout = idleTimeout; }
    public void setSocketCloseDelay(int socketCloseDelay) { this.socketCloseDelay = socketCloseDelay; }
    public void setSendBufferSize(int sendBufferSize) { this.sendBufferSize = sendBufferSize; }
    public void setReceiveBufferSize(int receiveBufferSize) { this.receiveBufferSize = receiveBufferSize; }
    public void setTcpNoDelay(boolean tcpNoDelay) { this.tcpNoDelay = tcpNoDelay; }

    public String[] getTlsProtocols() { return tlsProtocols.clone(); }
    public void setTlsProtocols(String... tlsProtocols) { this.tlsProtocols = tlsProtocols.clone(); }
    public String[] getTlsCipherSuites() { return tlsCipherSuites.clone(); }
    public void setTlsCipherSuites(String... tlsCipherSuites) { this.tlsCipherSuites = tlsCipherSuites.clone(); }

    String getHostname() { return hostname; }
    int getPort() { return port; }
    int getReceivePDULength() { return receivePDULength; }
    int getSendPDULength() { return sendPDULength; }
    int getConnectTimeout() { return connectTimeout; }
    int getRequestTimeout() { return requestTimeout; }
    int getAcceptTimeout() { return acceptTimeout; }
    int getReleaseTimeout() { return releaseTimeout; }

    /** Applies the socket options held here. */
    void configure(java.net.Socket s) throws java.io.IOException {
        s.setTcpNoDelay(tcpNoDelay);
        if (sendBufferSize > 0)
            s.setSendBufferSize(sendBufferSize);
        if (receiveBufferSize > 0)
            s.setReceiveBufferSize(receiveBufferSize);
    }
}
