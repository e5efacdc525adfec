// Stands in for dcm4che's org.dcm4che3.io.DicomOutputStream: holds only the members pacsol calls, plus
// writeDataset(fmi, dataset) that the network half uses to encode commands and data sets.
// Writes PS3.10 file meta information and PS3.5 data sets (Implicit VR LE, Explicit VR LE and BE).
package org.dcm4che3.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class DicomOutputStream extends OutputStream {

    private final OutputStream out;
    private final boolean explicitVR;
    private final boolean bigEndian;

    /** tsuid: the transfer syntax of the data set that writeDataset writes. */
    public DicomOutputStream(OutputStream out, String tsuid) {
        this.out = out;
        this.explicitVR = !UID.ImplicitVRLittleEndian.equals(tsuid);
        this.bigEndian = UID.ExplicitVRBigEndian.equals(tsuid);
    }

    /** 128 zero bytes, "DICM", then group 2 in Explicit VR LE with its group length. */
    public void writeFileMetaInformation(Attributes fmi) throws IOException {
        ByteArrayOutputStream group = new ByteArrayOutputStream();
        for (int tag : fmi.tags())
            if (tag != Tag.FileMetaInformationGroupLength)
                writeElement(group, tag, fmi.getVR(tag), fmi.getValue(tag), true, false);
        out.write(new byte[128]);
        out.write(new byte[] { 'D', 'I', 'C', 'M' });
        int len = group.size();
        writeElement(out, Tag.FileMetaInformationGroupLength, VR.UL,
                new byte[] { (byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >> 24) }, true, false);
        group.writeTo(out);
    }

    /** The file meta information when fmi is not null, then the data set in this stream's transfer syntax. */
    public void writeDataset(Attributes fmi, Attributes dataset) throws IOException {
        if (fmi != null)
            writeFileMetaInformation(fmi);
        writeAttributes(out, dataset, explicitVR, bigEndian);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    private static void writeAttributes(OutputStream o, Attributes attrs, boolean explicit, boolean big)
            throws IOException {
        for (int tag : attrs.tags())
            writeElement(o, tag, attrs.getVR(tag), attrs.getValue(tag), explicit, big);
    }

    // Sequences and items are written with undefined length and delimitation items.
    private static void writeElement(OutputStream o, int tag, VR vr, Object value, boolean explicit, boolean big)
            throws IOException {
        if (value instanceof Sequence) {
            writeHeader(o, tag, VR.SQ, DicomInputStream.UNDEFINED_LENGTH, explicit, big);
            for (Attributes item : (Sequence) value) {
                writeHeader(o, DicomInputStream.ITEM, null, DicomInputStream.UNDEFINED_LENGTH, explicit, big);
                writeAttributes(o, item, explicit, big);
                writeHeader(o, DicomInputStream.ITEM_DELIMITATION, null, 0, explicit, big);
            }
            writeHeader(o, DicomInputStream.SEQUENCE_DELIMITATION, null, 0, explicit, big);
            return;
        }
        byte[] b = (byte[]) value;
        if (big) {
            b = b.clone();
            DicomInputStream.swap(b, vr);
        }
        boolean pad = (b.length & 1) != 0;
        writeHeader(o, tag, vr, b.length + (pad ? 1 : 0), explicit, big);
        o.write(b);
        if (pad)
            o.write(vr == VR.UI || vr == VR.OB || vr == VR.UN ? 0 : ' ');
    }

    // vr null: an item or delimitation tag, which has no VR even in Explicit VR.
    private static void writeHeader(OutputStream o, int tag, VR vr, long len, boolean explicit, boolean big)
            throws IOException {
        write16(o, tag >>> 16, big);
        write16(o, tag & 0xFFFF, big);
        if (explicit && vr != null) {
            o.write(vr.name().charAt(0));
            o.write(vr.name().charAt(1));
            if (vr.isLongLength()) {
                write16(o, 0, big);
                write32(o, len, big);
            } else {
                write16(o, (int) len, big);
            }
        } else {
            write32(o, len, big);
        }
    }

    private static void write16(OutputStream o, int v, boolean big) throws IOException {
        if (big) {
            o.write(v >> 8);
            o.write(v);
        } else {
            o.write(v);
            o.write(v >> 8);
        }
    }

    private static void write32(OutputStream o, long v, boolean big) throws IOException {
        if (big) {
            write16(o, (int) (v >> 16) & 0xFFFF, true);
            write16(o, (int) v & 0xFFFF, true);
        } else {
            write16(o, (int) v & 0xFFFF, false);
            write16(o, (int) (v >> 16) & 0xFFFF, false);
        }
    }
}
