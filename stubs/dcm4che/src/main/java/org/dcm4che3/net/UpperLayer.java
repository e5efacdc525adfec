// Part of the stand-in for dcm4che's org.dcm4che3.net (no counterpart class): encodes and decodes the
// PDUs of the DICOM upper layer protocol (PS3.8 9.3).
package org.dcm4che3.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

final class UpperLayer {

    static final int A_ASSOCIATE_RQ = 0x01, A_ASSOCIATE_AC = 0x02, A_ASSOCIATE_RJ = 0x03,
            P_DATA_TF = 0x04, A_RELEASE_RQ = 0x05, A_RELEASE_RP = 0x06, A_ABORT = 0x07;

    static final String APPLICATION_CONTEXT = "1.2.840.10008.3.1.1.1";
    static final String IMPLEMENTATION_CLASS_UID = "2.25.270826542677958377670948569173679599442";
    static final String IMPLEMENTATION_VERSION_NAME = "PACSOL";

    /** A PDU as read: its type and the bytes after the 6-byte header. */
    static final class PDU {
        final int type;
        final byte[] body;

        PDU(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** The content of an A-ASSOCIATE-RQ or -AC. */
    static final class Associate {
        String calledAET, callingAET, applicationContext;
        final List<PresentationContext> proposed = new ArrayList<>();   // RQ
        final Map<Integer, Integer> results = new HashMap<>();          // AC: pcid -> result
        final Map<Integer, String> accepted = new HashMap<>();          // AC: pcid -> transfer syntax
        int maxPDULength;

        AAssociateRQ toRQ() {
            AAssociateRQ rq = new AAssociateRQ();
            rq.setCalledAET(calledAET);
            rq.setCallingAET(callingAET);
            for (PresentationContext pc : proposed)
                rq.addPresentationContext(pc);
            return rq;
        }
    }

    private UpperLayer() {
    }

    /** Null at the end of the stream before a PDU starts. */
    static PDU read(DataInputStream in) throws IOException {
        int type = in.read();
        if (type < 0)
            return null;
        in.readUnsignedByte();
        int len = in.readInt();
        if (len < 0)
            throw new IOException("PDU length too large: " + (len & 0xFFFFFFFFL));
        byte[] body = new byte[len];
        in.readFully(body);
        return new PDU(type, body);
    }

    static void write(OutputStream out, int type, byte[] body) throws IOException {
        byte[] header = { (byte) type, 0, 0, 0, 0, 0 };
        putInt(header, 2, body.length);
        out.write(header);
        out.write(body);
    }

    /** A-ASSOCIATE-RQ: the proposed contexts of rq, our maximum PDU length. */
    static byte[] encodeRQ(AAssociateRQ rq, int maxPDULength) {
        ByteArrayOutputStream b = header(rq.getCalledAET(), rq.getCallingAET());
        for (PresentationContext pc : rq.getPresentationContexts()) {
            ByteArrayOutputStream item = new ByteArrayOutputStream();
            item.write(pc.getPCID());
            item.writeBytes(new byte[3]);
            item(item, 0x30, ascii(pc.getAbstractSyntax()));
            for (String ts : pc.getTransferSyntaxes())
                item(item, 0x40, ascii(ts));
            item(b, 0x20, item.toByteArray());
        }
        userInformation(b, maxPDULength);
        return b.toByteArray();
    }

    /** A-ASSOCIATE-AC: for each proposed context its result and, if accepted, the transfer syntax. */
    static byte[] encodeAC(Associate rq, Map<Integer, Integer> results, Map<Integer, String> accepted,
            int maxPDULength) {
        ByteArrayOutputStream b = header(rq.calledAET, rq.callingAET);
        for (PresentationContext pc : rq.proposed) {
            ByteArrayOutputStream item = new ByteArrayOutputStream();
            item.write(pc.getPCID());
            item.write(0);
            item.write(results.get(pc.getPCID()));
            item.write(0);
            String ts = accepted.get(pc.getPCID());
            // a rejected context still carries a transfer syntax sub-item (its value is not tested)
            item(item, 0x40, ascii(ts != null ? ts : pc.getTransferSyntax()));
            item(b, 0x21, item.toByteArray());
        }
        userInformation(b, maxPDULength);
        return b.toByteArray();
    }

    /** Decodes the body of an A-ASSOCIATE-RQ or -AC. */
    static Associate decode(byte[] body) throws IOException {
        if (body.length < 68)
            throw new IOException("A-ASSOCIATE PDU too short");
        Associate a = new Associate();
        a.calledAET = text(body, 4, 16);
        a.callingAET = text(body, 20, 16);
        int p = 68;
        while (p + 4 <= body.length) {
            int type = body[p] & 0xFF;
            int len = uint16(body, p + 2);
            int start = p + 4, end = start + len;
            if (end > body.length)
                throw new IOException("A-ASSOCIATE item exceeds PDU");
            switch (type) {
            case 0x10:
                a.applicationContext = text(body, start, len);
                break;
            case 0x20: {
                int pcid = body[start] & 0xFF;
                String as = null;
                List<String> tss = new ArrayList<>();
                for (int q = start + 4; q + 4 <= end; q += 4 + uint16(body, q + 2)) {
                    String uid = text(body, q + 4, uint16(body, q + 2));
                    if ((body[q] & 0xFF) == 0x30)
                        as = uid;
                    else if ((body[q] & 0xFF) == 0x40)
                        tss.add(uid);
                }
                a.proposed.add(new PresentationContext(pcid, as, tss.toArray(new String[0])));
                break;
            }
            case 0x21: {
                int pcid = body[start] & 0xFF;
                a.results.put(pcid, body[start + 2] & 0xFF);
                for (int q = start + 4; q + 4 <= end; q += 4 + uint16(body, q + 2))
                    if ((body[q] & 0xFF) == 0x40)
                        a.accepted.put(pcid, text(body, q + 4, uint16(body, q + 2)));
                break;
            }
            // Of the user information sub-items only the maximum length is read; dcm4che's decoder
            // also keeps the implementation class UID and version name, role selection, extended
            // negotiation and user identity, which are skipped here.
            case 0x50:
                for (int q = start; q + 4 <= end; q += 4 + uint16(body, q + 2))
                    if ((body[q] & 0xFF) == 0x51)
                        a.maxPDULength = getInt(body, q + 4);
                break;
            default:
                break;
            }
            p = end;
        }
        return a;
    }

    private static ByteArrayOutputStream header(String called, String calling) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(1);            // protocol version
        b.writeBytes(new byte[2]);
        b.writeBytes(aet(called));
        b.writeBytes(aet(calling));
        b.writeBytes(new byte[32]);
        item(b, 0x10, ascii(APPLICATION_CONTEXT));
        return b;
    }

    /**
     * Only the maximum length, implementation class UID and implementation version name sub-items
     * are written, while dcm4che also sends asynchronous operations window, role selection and
     * extended negotiation sub-items when they are set.
     */
    private static void userInformation(ByteArrayOutputStream b, int maxPDULength) {
        ByteArrayOutputStream user = new ByteArrayOutputStream();
        byte[] max = new byte[4];
        putInt(max, 0, maxPDULength);
        item(user, 0x51, max);
        item(user, 0x52, ascii(IMPLEMENTATION_CLASS_UID));
        item(user, 0x55, ascii(IMPLEMENTATION_VERSION_NAME));
        item(b, 0x50, user.toByteArray());
    }

    private static void item(ByteArrayOutputStream b, int type, byte[] value) {
        b.write(type);
        b.write(0);
        b.write(value.length >> 8);
        b.write(value.length);
        b.writeBytes(value);
    }

    private static byte[] aet(String aet) {
        byte[] b = "                ".getBytes(StandardCharsets.US_ASCII);
        byte[] s = ascii(aet == null ? "" : aet);
        System.arraycopy(s, 0, b, 0, Math.min(16, s.length));
        return b;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** The text without padding (spaces, NULs). */
    private static String text(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.US_ASCII).replace('\0', ' ').trim();
    }

    private static int uint16(byte[] b, int off) {
        return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
    }

    static int getInt(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }
}
