// Stands in for dcm4che's org.dcm4che3.net.IncompatibleConnectionException: thrown by
// ApplicationEntity.connect when the local AE has no connection or the remote one has no address.
package org.dcm4che3.net;

public class IncompatibleConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public IncompatibleConnectionException(String message) {
        super(message);
    }
}
