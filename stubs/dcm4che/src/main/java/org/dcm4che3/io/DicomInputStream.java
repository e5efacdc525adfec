// Stands in for dcm4che's org.dcm4che3.io.DicomInputStream: holds only the members pacsol calls, plus
// the constructor (InputStream, String tsuid) that the network half uses to read a bare data set.
// Reads PS3.10 files and PS3.5 data sets (Implicit VR LE, Explicit VR LE and BE).
package org.dcm4che3.io;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class DicomInputStream implements Closeable {

    public enum IncludeBulkData { NO, YES }

    static final int ITEM = 0xFFFEE000;
    static final int ITEM_DELIMITATION = 0xFFFEE00D;
    static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
    static final long UNDEFINED_LENGTH = 0xFFFFFFFFL;

    // Binary values longer than this are bulk data, skipped with IncludeBulkData.NO.
    private static final int BULK_DATA_LENGTH = 64;

    private final PushbackInputStream in;
    private long position;
    private String tsuid;
    private boolean explicitVR;
    private boolean bigEndian;
    private boolean metaRead;
    private Attributes fmi;
    private IncludeBulkData includeBulkData = IncludeBulkData.YES;

    // the element header just read
    private int tag;
    private VR vr;
    private long length;

    public DicomInputStream(InputStream in) {
        this.in = new PushbackInputStream(in, 132);
    }

    public DicomInputStream(File file) throws IOException {
        this(new BufferedInputStream(new FileInputStream(file)));
    }

    /** A bare data set in the given transfer syntax: no preamble, no file meta information. */
    public DicomInputStream(InputStream in, String tsuid) {
        this(in);
        this.metaRead = true;
        setTransferSyntax(tsuid);
    }

    public void setIncludeBulkData(IncludeBulkData includeBulkData) {
        this.includeBulkData = includeBulkData;
    }

    public String getTransferSyntax() {
        return tsuid;
    }

    /** Bytes read so far. */
    public long getPosition() {
        return position;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /**
     * Skips the preamble and "DICM" when present and reads group 2 (always Explicit VR LE). Null
     * when the stream has no meta information; the transfer syntax is then guessed from the first
     * element.
     */
    public Attributes readFileMetaInformation() throws IOException {
        if (metaRead)
            return fmi;
        metaRead = true;
        byte[] b = new byte[132];
        int n = in.readNBytes(b, 0, 132);
        if (n == 132 && b[128] == 'D' && b[129] == 'I' && b[130] == 'C' && b[131] == 'M')
            position = 132;
        else
            in.unread(b, 0, n);

        explicitVR = true;
        bigEndian = false;
        while (peekGroup() == 0x0002) {
            if (fmi == null)
                fmi = new Attributes();
            readHeader(false);
            readValue(fmi);
        }
        String ts = fmi != null ? fmi.getString(Tag.TransferSyntaxUID) : null;
        setTransferSyntax(ts != null ? ts : guessTransferSyntax());
        return fmi;
    }

    /**
     * Reads the data set to the end of the stream (len -1), or up to the element stopTag (not
     * included; -1 for none). Reads the file meta information first when not read yet.
     */
    public Attributes readDataset(int len, int stopTag) throws IOException {
        if (!metaRead)
            readFileMetaInformation();
        Attributes attrs = new Attributes();
        readItem(attrs, -1, stopTag);
        return attrs;
    }

    private void setTransferSyntax(String tsuid) {
        this.tsuid = tsuid;
        explicitVR = !UID.ImplicitVRLittleEndian.equals(tsuid);
        bigEndian = UID.ExplicitVRBigEndian.equals(tsuid);
    }

    // Without meta information: the first element must have a low group number; a known VR code
    // after the tag means Explicit VR.
    private String guessTransferSyntax() throws IOException {
        byte[] b = new byte[8];
        int n = in.readNBytes(b, 0, 8);
        in.unread(b, 0, n);
        if (n < 8)
            throw new IOException("Not a DICOM stream");
        int groupLE = (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
        int groupBE = (b[1] & 0xFF) | (b[0] & 0xFF) << 8;
        boolean explicit = isVR(b[4], b[5]);
        if (groupLE <= 0x0010)
            return explicit ? UID.ExplicitVRLittleEndian : UID.ImplicitVRLittleEndian;
        if (groupBE <= 0x0010 && explicit)
            return UID.ExplicitVRBigEndian;
        throw new IOException("Not a DICOM stream");
    }

    private static boolean isVR(byte b0, byte b1) {
        try {
            VR.valueOf(new String(new byte[] { b0, b1 }, "US-ASCII"));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private int peekGroup() throws IOException {
        byte[] b = new byte[2];
        int n = in.readNBytes(b, 0, 2);
        in.unread(b, 0, n);
        return n < 2 ? -1 : (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
    }

    /**
     * Reads the elements of a data set or item into attrs: len -1 to the end of the stream,
     * UNDEFINED_LENGTH to the item delimitation, else len bytes.
     */
    private void readItem(Attributes attrs, long len, int stopTag) throws IOException {
        long end = len == -1 || len == UNDEFINED_LENGTH ? -1 : position + len;
        while (end == -1 || position < end) {
            if (!readHeader(len == -1))
                return;
            if (tag == ITEM_DELIMITATION && len != -1)
                return;
            if (stopTag != -1 && Integer.compareUnsigned(tag, stopTag) >= 0)
                return;
            readValue(attrs);
        }
    }

    // Reads tag, VR and length; false at a clean end of stream when that is allowed.
    private boolean readHeader(boolean eofAllowed) throws IOException {
        byte[] b = new byte[4];
        int n = in.readNBytes(b, 0, 4);
        position += n;
        if (n == 0 && eofAllowed)
            return false;
        if (n < 4)
            throw new EOFException();
        tag = int16(b, 0) << 16 | int16(b, 2);
        if ((tag >>> 16) == 0xFFFE) {
            vr = null;
            length = readLength(4);
        } else if (explicitVR) {
            readFully(b, 2);
            String code = new String(b, 0, 2, "US-ASCII");
            try {
                vr = VR.valueOf(code);
            } catch (IllegalArgumentException e) {
                throw new IOException("Not a DICOM stream: bad VR '" + code + "' at " + (position - 6));
            }
            if (vr.isLongLength()) {
                readFully(b, 2);
                length = readLength(4);
            } else {
                length = readLength(2);
            }
        } else {
            vr = ElementDictionary.vrOf(tag, null);
            length = readLength(4);
        }
        return true;
    }

    private void readValue(Attributes attrs) throws IOException {
        if (vr == null)
            throw new IOException(String.format("Unexpected item tag %08X at %d", tag, position));
        if (vr == VR.SQ || vr == VR.UN && length == UNDEFINED_LENGTH) {
            attrs.setValue(tag, VR.SQ, readSequence(length, vr == VR.UN));
        } else if (length == UNDEFINED_LENGTH) {
            if (tag != Tag.PixelData)
                throw new IOException(String.format("Undefined length of %08X", tag));
            skipFragments();
        } else if (includeBulkData == IncludeBulkData.NO && (tag == Tag.PixelData
                || length > BULK_DATA_LENGTH && isBulkVR(vr))) {
            skipFully(length);
        } else {
            if (length > Integer.MAX_VALUE)
                throw new IOException("Value too long");
            byte[] value = new byte[(int) length];
            readFully(value, value.length);
            if (bigEndian)
                swap(value, vr);
            attrs.setValue(tag, vr, value);
        }
    }

    // An UN sequence of undefined length is encoded in Implicit VR Little Endian.
    private Sequence readSequence(long len, boolean implicitLE) throws IOException {
        boolean explicit = explicitVR, big = bigEndian;
        if (implicitLE) {
            explicitVR = false;
            bigEndian = false;
        }
        Sequence seq = new Sequence();
        long end = len == UNDEFINED_LENGTH ? -1 : position + len;
        while (end == -1 || position < end) {
            readHeader(false);
            if (tag == SEQUENCE_DELIMITATION)
                break;
            if (tag != ITEM)
                throw new IOException(String.format("Expected item, found %08X", tag));
            Attributes item = new Attributes();
            readItem(item, length, -1);
            seq.add(item);
        }
        explicitVR = explicit;
        bigEndian = big;
        return seq;
    }

    // Encapsulated pixel data: items (offset table, fragments) up to the sequence delimitation.
    private void skipFragments() throws IOException {
        while (true) {
            readHeader(false);
            if (tag == SEQUENCE_DELIMITATION)
                return;
            if (tag != ITEM)
                throw new IOException(String.format("Expected fragment, found %08X", tag));
            skipFully(length);
        }
    }

    private static boolean isBulkVR(VR vr) {
        return vr == VR.OB || vr == VR.OW || vr == VR.OF || vr == VR.OD || vr == VR.OL || vr == VR.UN;
    }

    // Binary values are kept in little endian.
    static void swap(byte[] b, VR vr) {
        int unit;
        switch (vr) {
        case US: case SS: case OW: case AT:
            unit = 2;
            break;
        case UL: case SL: case FL: case OF: case OL:
            unit = 4;
            break;
        case FD: case OD:
            unit = 8;
            break;
        default:
            return;
        }
        for (int i = 0; i + unit <= b.length; i += unit)
            for (int j = 0; j < unit / 2; j++) {
                byte t = b[i + j];
                b[i + j] = b[i + unit - 1 - j];
                b[i + unit - 1 - j] = t;
            }
    }

    private int int16(byte[] b, int off) {
        return bigEndian
                ? (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF)
                : (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private long readLength(int size) throws IOException {
        byte[] b = new byte[size];
        readFully(b, size);
        if (size == 2)
            return int16(b, 0);
        return bigEndian
                ? ((long) int16(b, 0)) << 16 | int16(b, 2)
                : ((long) int16(b, 2)) << 16 | int16(b, 0);
    }

    private void readFully(byte[] b, int len) throws IOException {
        int n = in.readNBytes(b, 0, len);
        position += n;
        if (n < len)
            throw new EOFException();
    }

    // Reads rather than skips, so a length beyond the end of the stream is noticed.
    private void skipFully(long len) throws IOException {
        byte[] buf = new byte[8192];
        while (len > 0) {
            int n = in.read(buf, 0, (int) Math.min(len, buf.length));
            if (n < 0)
                throw new EOFException();
            position += n;
            len -= n;
        }
    }
}
