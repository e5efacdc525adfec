/*
 * Holds the network settings for DICOM associations: PDU lengths, operation limits, timeouts and
 * socket options, with defaults set in the field initializers. Config itself exposes only getters.
 * ConfigBuilder extends Config, so its setters write straight into the inherited fields. build
 * then copies every field into a new Config, so setter calls made after build do not change an
 * instance already built.
 */
package ch.insel.pacsol.service.dcm;

/**
 * Each PDU length defaults to 16 * 1024 - 6 = 16378; connectTimeout defaults to 2000 and
 * socketCloseDelay to 50. The operation limits, the other timeouts and both buffer sizes default
 * to 0, and both flags default to true.
 */
public class Config {

    //read PDU length.
    protected int receivePDULength = 16 * 1024 - 6;

    //write PDU length.
    protected int sendPDULength = 16 * 1024 - 6;

    //invoked operations per association.
    protected int maxOpsInvoked = 0;

    //performed operation count limit.
    protected int maxOpsPerformed = 0;

    //pack PDV flag.
    protected boolean packPDV = true;

    //connect timeout.
    protected int connectTimeout = 2000;

    //connect rq timeout.
    protected int requestTimeout = 0;

    //connect accept timeout.
    protected int acceptTimeout = 0;

    //connect release timeout.
    protected int releaseTimeout = 0;

    //connect rp timeout.
    protected int responseTimeout = 0;

    //connect retrieve timeout.
    protected int retrieveTimeout = 0;

    //socket idle timeout.
    protected int idleTimeout = 0;

    //socket close delay.
    protected int socketCloseDelay = 50;

    //socket send buffer size.
    protected int sendBufferSize = 0;

    //socket receive buffer size.
    protected int receiveBufferSize = 0;

    //TCP no delay flag.
    //Default value is true.
    protected boolean tcpNoDelay = true;

    /**
     * Keeps the initializer defaults. ConfigBuilder's implicit constructor calls it, so a fresh
     * builder starts from the same defaults as a plain Config.
     */
    protected Config() {
    }

    /**
     * Copies all sixteen fields from the builder. A field added to Config must also be copied
     * here, or built instances will keep its default whatever the builder was set to.
     */
    protected Config(ConfigBuilder builder) {
        this.receivePDULength = builder.receivePDULength;
        this.sendPDULength = builder.sendPDULength;
        this.maxOpsInvoked = builder.maxOpsInvoked;
        this.maxOpsPerformed = builder.maxOpsPerformed;
        this.packPDV = builder.packPDV;
        this.connectTimeout = builder.connectTimeout;
        this.requestTimeout = builder.requestTimeout;
        this.acceptTimeout = builder.acceptTimeout;
        this.releaseTimeout = builder.releaseTimeout;
        this.responseTimeout = builder.responseTimeout;
        this.retrieveTimeout = builder.retrieveTimeout;
        this.idleTimeout = builder.idleTimeout;
        this.socketCloseDelay = builder.socketCloseDelay;
        this.sendBufferSize = builder.sendBufferSize;
        this.receiveBufferSize = builder.receiveBufferSize;
        this.tcpNoDelay = builder.tcpNoDelay;
    }

    public int getAcceptTimeout() {
        return acceptTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean getPackPDV() {
        return packPDV;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public int getMaxOpsInvoked() {
        return maxOpsInvoked;
    }

    public int getMaxOpsPerformed() {
        return maxOpsPerformed;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public int getReceivePDULength() {
        return receivePDULength;
    }

    public int getReleaseTimeout() {
        return releaseTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

    public int getRetrieveTimeout() {
        return retrieveTimeout;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    public int getSendPDULength() {
        return sendPDULength;
    }

    public int getSocketCloseDelay() {
        return socketCloseDelay;
    }

    public boolean getTcpNoDelay() {
        return tcpNoDelay;
    }


    /**
     * Setting a value only changes the builder's own inherited fields. Nothing reaches a Config
     * until build is called.
     */
    public static class ConfigBuilder extends Config {

        /**
         * Each call returns a new, independent snapshot, so one builder can be changed and built
         * again to produce several different configs.
         */
        public Config build() {
            return new Config(this);
        }

        /**
         * Every setter stores the value unchecked and returns this for chaining. Zero or negative
         * values are kept as given.
         */
        public ConfigBuilder setAcceptTimeout(int acceptTimeout) {
            this.acceptTimeout = acceptTimeout;
            return this;
        }

        public ConfigBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public ConfigBuilder setIdleTimeout(int idleTimeout) {
            this.idleTimeout = idleTimeout;
            return this;
        }

        public ConfigBuilder setMaxOpsInvoked(int maxOpsInvoked) {
            this.maxOpsInvoked = maxOpsInvoked;
            return this;
        }

        public ConfigBuilder setMaxOpsPerformed(int maxOpsPerformed) {
            this.maxOpsPerformed = maxOpsPerformed;
            return this;
        }

        public ConfigBuilder setPackPDV(boolean packPDV) {
            this.packPDV = packPDV;
            return this;
        }

        public ConfigBuilder setReceiveBufferSize(int receiveBufferSize) {
            this.receiveBufferSize = receiveBufferSize;
            return this;
        }

        public ConfigBuilder setReceivePDULength(int receivePDULength) {
            this.receivePDULength = receivePDULength;
            return this;
        }

        public ConfigBuilder setReleaseTimeout(int releaseTimeout) {
            this.releaseTimeout = releaseTimeout;
            return this;
        }

        public ConfigBuilder setRequestTimeout(int requestTimeout) {
            this.requestTimeout = requestTimeout;
            return this;
        }

        public ConfigBuilder setResponseTimeout(int responseTimeout) {
            this.responseTimeout = responseTimeout;
            return this;
        }

        public ConfigBuilder setRetrieveTimeout(int retrieveTimeout) {
            this.retrieveTimeout = retrieveTimeout;
            return this;
        }

        public ConfigBuilder setSendBufferSize(int sendBufferSize) {
            this.sendBufferSize = sendBufferSize;
            return this;
        }

        public ConfigBuilder setSendPDULength(int sendPDULength) {
            this.sendPDULength = sendPDULength;
            return this;
        }

        public ConfigBuilder setSocketCloseDelay(int socketCloseDelay) {
            this.socketCloseDelay = socketCloseDelay;
            return this;
        }

        public ConfigBuilder setTcpNoDelay(boolean tcpNoDelay) {
            this.tcpNoDelay = tcpNoDelay;
            return this;
        }
    }
}
