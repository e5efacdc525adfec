// Stands in for dcm4che's org.dcm4che3.net.DataWriter: the data set of a DIMSE request, written into
// the P-DATA stream of its presentation context. pacsol only uses it through InputStreamDataWriter.
package org.dcm4che3.net;

import java.io.IOException;
import java.io.OutputStream;

public interface DataWriter {

    /** Writes the data set, encoded in tsuid, to out. */
    void writeTo(OutputStream out, String tsuid) throws IOException;
}
