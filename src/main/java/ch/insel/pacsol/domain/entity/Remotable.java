/*
 * Supplies the local and remote Target pair that the remote entities use to build their DICOM
 * queries.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.domain.Target;

public interface Remotable {
    Target getLocalTarget();

    Target getRemoteTarget();
}
