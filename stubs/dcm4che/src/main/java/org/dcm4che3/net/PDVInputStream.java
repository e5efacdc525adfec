// Stands in for dcm4che's org.dcm4che3.net.PDVInputStream: holds only the member pacsol calls
// (copyTo), plus the InputStream reads.
package org.dcm4che3.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The data set of a DIMSE message as a stream: the bytes of its data PDVs (PS3.8 9.3.5.1), read
 * from the association as they come, up to the PDV with the last-fragment bit.
 */
public class PDVInputStream extends InputStream {

    private final Association as;
    private final int pcid;
    private byte[] buf;
    private int pos, end;
    private boolean last;

    PDVInputStream(Association as, int pcid) {
        this.as = as;
        this.pcid = pcid;
    }

    private boolean fill() throws IOException {
        while (pos >= end) {
            if (last)
                return false;
            if (!as.nextPDV())
                throw new EOFException("association ended within a data set");
            if (as.pdvCommand() || as.pdvPCID() != pcid)
                throw new IOException("expected a data PDV of presentation context " + pcid);
            buf = as.pdvBuffer();
            pos = as.pdvOffset();
            end = pos + as.pdvLength();
            last = as.pdvLast();
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        return fill() ? buf[pos++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!fill())
            return -1;
        int n = Math.min(len, end - pos);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public int available() {
        return end - pos;
    }

    /** Copies the rest of the data set to out. */
    public void copyTo(OutputStream out) throws IOException {
        while (fill()) {
            out.write(buf, pos, end - pos);
            pos = end;
        }
    }
}
