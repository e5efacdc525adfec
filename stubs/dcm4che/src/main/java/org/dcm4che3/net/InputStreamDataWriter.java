// Stands in for dcm4che's org.dcm4che3.net.InputStreamDataWriter: holds only the member pacsol calls.
package org.dcm4che3.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Sends the rest of a stream (a file after its meta information) as the data set, unchanged. */
public class InputStreamDataWriter implements DataWriter {

    private final InputStream in;

    public InputStreamDataWriter(InputStream in) {
        this.in = in;
    }

    @Override
    public void writeTo(OutputStream out, String tsuid) throws IOException {
        in.transferTo(out);
    }
}
