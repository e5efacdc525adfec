// Stands in for dcm4che's org.dcm4che3.net.Association: holds only the members pacsol calls, plus
// writeDimseRSP for the services of org.dcm4che3.net.service and the package-private plumbing.
// Upper layer after association (PS3.8 9.3.4-9.3.8) and DIMSE-C messages (PS3.7 9.3).
package org.dcm4che3.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

/**
 * An established association, on either side. One reader thread takes the PDUs: on the requestor
 * side it hands each response to the handler of its message id, on the acceptor side it hands each
 * request to the device's DimseRQHandler. Requests are sent one at a time (no asynchronous
 * operations window is negotiated, so at most one is outstanding).
 */
public class Association {

    private static final int C_STORE_RQ = 0x0001, C_FIND_RQ = 0x0020, C_MOVE_RQ = 0x0021, C_ECHO_RQ = 0x0030;
    private static final int NO_DATA_SET = 0x0101, DATA_SET = 0x0000;
    private static final String VERIFICATION = "1.2.840.10008.1.1";

    private static final int ESTABLISHED = 0, RELEASING = 1, CLOSED = 2;

    private final Device device;
    private final boolean requestor;
    private final Connection conn;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final AAssociateRQ rq;
    private final Map<Integer, PresentationContext> accepted;
    private final int maxPDVData;

    private volatile int state = ESTABLISHED;
    private final Map<Integer, DimseRSPHandler> handlers = new HashMap<>();
    private final AtomicInteger messageID = new AtomicInteger();
    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    private final CountDownLatch ended = new CountDownLatch(1);
    private final Object writeLock = new Object();

    // the P-DATA-TF being read and its current PDV (read by the reader thread only)
    private byte[] pdu;
    private int pduPos;
    private int pdvPCID, pdvMCH, pdvOff, pdvLen;

    private Association(Device device, boolean requestor, Connection conn, Socket socket, DataInputStream in, OutputStream out,
            AAssociateRQ rq, Map<Integer, PresentationContext> accepted, int peerMaxPDULength) {
        this.device = device;
        this.requestor = requestor;
        this.conn = conn;
        this.socket = socket;
        this.in = in;
        this.out = out;
        this.rq = rq;
        this.accepted = accepted;
        int max = conn.getSendPDULength() > 0 ? conn.getSendPDULength() : Integer.MAX_VALUE - 8;
        if (peerMaxPDULength > 0)
            max = Math.min(max, peerMaxPDULength);
        this.maxPDVData = max - 6;   // PDV item length (4), context id (1), message control header (1)
    }

    // ------------------------------------------------------------------ establishment

    /** Requestor side: opens the socket, sends the A-ASSOCIATE-RQ, returns on A-ASSOCIATE-AC. */
    static Association connect(ApplicationEntity ae, Connection local, Connection remote, AAssociateRQ rq)
            throws IOException {
        Socket s = new Socket();
        try {
            local.configure(s);
            s.connect(new InetSocketAddress(remote.getHostname(), remote.getPort()), local.getConnectTimeout());
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            rq.setCallingAET(ae.getAETitle());
            UpperLayer.write(out, UpperLayer.A_ASSOCIATE_RQ, UpperLayer.encodeRQ(rq, local.getReceivePDULength()));
            out.flush();
            s.setSoTimeout(local.getAcceptTimeout());
            UpperLayer.PDU p = UpperLayer.read(in);
            s.setSoTimeout(0);
            if (p == null)
                throw new IOException("connection closed by " + rq.getCalledAET() + " during association");
            switch (p.type) {
            case UpperLayer.A_ASSOCIATE_AC:
                break;
            case UpperLayer.A_ASSOCIATE_RJ:
                throw new IOException(String.format("association rejected by %s: result %d, source %d, reason %d",
                        rq.getCalledAET(), p.body[1], p.body[2], p.body[3]));
            case UpperLayer.A_ABORT:
                throw new IOException("association aborted by " + rq.getCalledAET());
            default:
                throw new IOException("unexpected PDU type " + p.type + " from " + rq.getCalledAET());
            }
            UpperLayer.Associate ac = UpperLayer.decode(p.body);
            Map<Integer, PresentationContext> pcs = new HashMap<>();
            for (Map.Entry<Integer, Integer> r : ac.results.entrySet()) {
                PresentationContext proposed = rq.getPresentationContext(r.getKey());
                String ts = ac.accepted.get(r.getKey());
                if (r.getValue() == 0 && proposed != null && ts != null)
                    pcs.put(r.getKey(), new PresentationContext(r.getKey(), proposed.getAbstractSyntax(), ts));
            }
            Association as = new Association(ae.getDevice(), true, local, s, in, out, rq, pcs, ac.maxPDULength);
            as.startReader();
            return as;
        } catch (IOException | RuntimeException e) {
            s.close();
            throw e;
        }
    }

    /** Acceptor side: reads the A-ASSOCIATE-RQ from s, answers it, then serves the association. */
    static void accept(Device device, Connection local, Socket s) {
        try {
            local.configure(s);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            s.setSoTimeout(local.getRequestTimeout());
            UpperLayer.PDU p = UpperLayer.read(in);
            s.setSoTimeout(0);
            if (p == null || p.type != UpperLayer.A_ASSOCIATE_RQ) {
                s.close();
                return;
            }
            UpperLayer.Associate rq = UpperLayer.decode(p.body);
            ApplicationEntity ae = device.getApplicationEntity(rq.calledAET);
            int reason = !UpperLayer.APPLICATION_CONTEXT.equals(rq.applicationContext) ? 2   // context not supported
                    : ae == null || !ae.isAssociationAcceptor() ? 7                         // called AE not recognized
                    : 0;
            if (reason != 0) {
                // rejected permanent (1) by the service user (1)
                UpperLayer.write(out, UpperLayer.A_ASSOCIATE_RJ, new byte[] { 0, 1, 1, (byte) reason });
                out.flush();
                s.close();
                return;
            }
            Map<Integer, Integer> results = new HashMap<>();
            Map<Integer, String> chosen = new HashMap<>();
            Map<Integer, PresentationContext> pcs = new HashMap<>();
            for (PresentationContext pc : rq.proposed) {
                int result = 3;   // abstract syntax not supported
                for (TransferCapability tc : ae.getTransferCapabilities()) {
                    if (!tc.accepts(TransferCapability.Role.SCP, pc.getAbstractSyntax()))
                        continue;
                    String ts = tc.choose(pc.getTransferSyntaxes());
                    if (ts == null) {
                        result = 4;   // transfer syntaxes not supported
                        continue;
                    }
                    result = 0;
                    chosen.put(pc.getPCID(), ts);
                    pcs.put(pc.getPCID(), new PresentationContext(pc.getPCID(), pc.getAbstractSyntax(), ts));
                    break;
                }
                results.put(pc.getPCID(), result);
            }
            UpperLayer.write(out, UpperLayer.A_ASSOCIATE_AC,
                    UpperLayer.encodeAC(rq, results, chosen, local.getReceivePDULength()));
            out.flush();
            new Association(device, false, local, s, in, out, rq.toRQ(), pcs, rq.maxPDULength).run();
        } catch (IOException | RuntimeException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void startReader() {
        if (device != null && device.getExecutor() != null) {
            device.getExecutor().execute(this::run);
        } else {
            Thread t = new Thread(this::run, "association-" + rq.getCalledAET());
            t.setDaemon(true);
            t.start();
        }
    }

    // ------------------------------------------------------------------ public members

    public AAssociateRQ getAAssociateRQ() {
        return rq;
    }

    public String getCallingAET() {
        return rq.getCallingAET();
    }

    public boolean isReadyForDataTransfer() {
        return state == ESTABLISHED;
    }

    public Object getProperty(Class<?> key) {
        return properties.get(key.getName());
    }

    public void setProperty(Object value) {
        properties.put(value.getClass().getName(), value);
    }

    /** 1..65535, then again from 1. */
    public int nextMessageID() {
        return messageID.getAndIncrement() % 0xFFFF + 1;
    }

    /** The file meta information (group 2) for an instance received on this association. */
    public Attributes createFileMetaInformation(String iuid, String cuid, String tsuid) {
        Attributes ds = new Attributes();
        ds.setString(Tag.SOPClassUID, VR.UI, cuid);
        ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
        return ds.createFileMetaInformation(tsuid);
    }

    public DimseRSP cecho() throws IOException, InterruptedException {
        PresentationContext pc = presentationContext(VERIFICATION, null);
        DimseRSP rsp = new DimseRSP(nextMessageID());
        invoke(pc, request(VERIFICATION, C_ECHO_RQ, rsp.getMessageID(), -1, false), null, rsp);
        return rsp;
    }

    public void cfind(String cuid, int priority, Attributes keys, String tsuid, DimseRSPHandler handler)
            throws IOException, InterruptedException {
        PresentationContext pc = presentationContext(cuid, tsuid);
        invoke(pc, request(cuid, C_FIND_RQ, handler.getMessageID(), priority, true), writer(keys), handler);
    }

    public void cmove(String cuid, int priority, Attributes keys, String tsuid, String destination,
            DimseRSPHandler handler) throws IOException, InterruptedException {
        PresentationContext pc = presentationContext(cuid, tsuid);
        Attributes cmd = request(cuid, C_MOVE_RQ, handler.getMessageID(), priority, true);
        cmd.setString(Tag.MoveDestination, VR.AE, destination);
        invoke(pc, cmd, writer(keys), handler);
    }

    public void cstore(String cuid, String iuid, int priority, DataWriter data, String tsuid,
            DimseRSPHandler handler) throws IOException, InterruptedException {
        PresentationContext pc = presentationContext(cuid, tsuid);
        Attributes cmd = request(cuid, C_STORE_RQ, handler.getMessageID(), priority, true);
        cmd.setString(Tag.AffectedSOPInstanceUID, VR.UI, iuid);
        invoke(pc, cmd, data, handler);
    }

    /** Returns once every request sent has had its final response (or the association ended). */
    public void waitForOutstandingRSP() throws InterruptedException {
        synchronized (handlers) {
            while (!handlers.isEmpty())
                handlers.wait();
        }
    }

    /** Sends A-RELEASE-RQ, waits for A-RELEASE-RP and closes the socket. */
    public void release() throws IOException {
        if (state != ESTABLISHED)
            throw new IOException("association not established");
        state = RELEASING;
        writePDU(UpperLayer.A_RELEASE_RQ, new byte[4]);
        try {
            if (conn.getReleaseTimeout() > 0)
                ended.await(conn.getReleaseTimeout(), TimeUnit.MILLISECONDS);
            else
                ended.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted while waiting for A-RELEASE-RP");
        } finally {
            closeSocket();
        }
    }

    /** Sends the response to request rq on pc: the Status (default Success) and ErrorComment of rsp. */
    public void writeDimseRSP(PresentationContext pc, Attributes rq, Attributes rsp) throws IOException {
        // Unlike dcm4che, where writeDimseRSP(pc, cmd, data) sends cmd as the finished response
        // command and data as the data set that follows it, this stub reads the second argument as
        // the request and builds the response from that request's AffectedSOPClassUID,
        // CommandField, MessageID and AffectedSOPInstanceUID. From the third argument it takes
        // only Status and ErrorComment, and it always sends CommandDataSetType 0x0101 with no data
        // set, so a response that carries an identifier (such as a pending C-FIND match) cannot be
        // written through it.
        Attributes cmd = new Attributes();
        String cuid = rq.getString(Tag.AffectedSOPClassUID);
        if (cuid != null)
            cmd.setString(Tag.AffectedSOPClassUID, VR.UI, cuid);
        cmd.setInt(Tag.CommandField, VR.US, rq.getInt(Tag.CommandField, 0) | 0x8000);
        cmd.setInt(Tag.MessageIDBeingRespondedTo, VR.US, rq.getInt(Tag.MessageID, 0));
        cmd.setInt(Tag.CommandDataSetType, VR.US, NO_DATA_SET);
        cmd.setInt(Tag.Status, VR.US, rsp.getInt(Tag.Status, Status.Success));
        String comment = rsp.getString(Tag.ErrorComment);
        if (comment != null)
            cmd.setString(Tag.ErrorComment, VR.LO, comment);
        String iuid = rq.getString(Tag.AffectedSOPInstanceUID);
        if (iuid != null)
            cmd.setString(Tag.AffectedSOPInstanceUID, VR.UI, iuid);
        send(pc, cmd, null);
    }

    @Override
    public String toString() {
        return rq.getCallingAET() + "->" + rq.getCalledAET();
    }

    // ------------------------------------------------------------------ sending

    private PresentationContext presentationContext(String cuid, String tsuid) throws IOException {
        for (PresentationContext pc : accepted.values())
            if (pc.getAbstractSyntax().equals(cuid) && (tsuid == null || tsuid.equals(pc.getTransferSyntax())))
                return pc;
        throw new IOException("no accepted presentation context for " + cuid
                + (tsuid != null ? " with " + tsuid : ""));
    }

    private static Attributes request(String cuid, int field, int msgId, int priority, boolean dataSet) {
        Attributes cmd = new Attributes();
        cmd.setString(Tag.AffectedSOPClassUID, VR.UI, cuid);
        cmd.setInt(Tag.CommandField, VR.US, field);
        cmd.setInt(Tag.MessageID, VR.US, msgId);
        if (priority >= 0)
            cmd.setInt(Tag.Priority, VR.US, priority);
        cmd.setInt(Tag.CommandDataSetType, VR.US, dataSet ? DATA_SET : NO_DATA_SET);
        return cmd;
    }

    private static DataWriter writer(Attributes keys) {
        return (out, tsuid) -> {
            DicomOutputStream dos = new DicomOutputStream(out, tsuid);
            dos.writeDataset(null, keys);
            dos.flush();
        };
    }

    /** Waits until no request is outstanding, registers the handler, sends the request. */
    private void invoke(PresentationContext pc, Attributes cmd, DataWriter data, DimseRSPHandler handler)
            throws IOException, InterruptedException {
        int id = handler.getMessageID();
        synchronized (handlers) {
            while (!handlers.isEmpty() && state == ESTABLISHED)
                handlers.wait();
            if (state != ESTABLISHED)
                throw new IOException("association not ready for data transfer");
            handlers.put(id, handler);
        }
        try {
            send(pc, cmd, data);
        } catch (IOException | RuntimeException e) {
            synchronized (handlers) {
                handlers.remove(id);
                handlers.notifyAll();
            }
            abort();
            throw e;
        }
    }

    /** The command (Implicit VR LE, with CommandGroupLength) then the data set, as P-DATA-TF PDUs. */
    private void send(PresentationContext pc, Attributes cmd, DataWriter data) throws IOException {
        byte[] group = encode(cmd);
        cmd.setInt(Tag.CommandGroupLength, VR.UL, group.length);
        byte[] command = encode(cmd);
        synchronized (writeLock) {
            PDVOutputStream pdv = new PDVOutputStream(pc.getPCID(), true);
            pdv.write(command);
            pdv.close();
            if (data != null) {
                pdv = new PDVOutputStream(pc.getPCID(), false);
                data.writeTo(pdv, pc.getTransferSyntax());
                pdv.close();
            }
            out.flush();
        }
    }

    private static byte[] encode(Attributes cmd) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DicomOutputStream(b, UID.ImplicitVRLittleEndian).writeDataset(null, cmd);
        return b.toByteArray();
    }

    private void writePDU(int type, byte[] body) throws IOException {
        synchronized (writeLock) {
            UpperLayer.write(out, type, body);
            if (type != UpperLayer.P_DATA_TF)
                out.flush();
        }
    }

    /** Fragments what is written into PDVs of at most the peer's PDU length, one PDV per PDU. */
    private final class PDVOutputStream extends OutputStream {

        private final int pcid;
        private final boolean command;
        private final byte[] buf;
        private int count;
        private boolean closed;

        PDVOutputStream(int pcid, boolean command) {
            this.pcid = pcid;
            this.command = command;
            this.buf = new byte[Math.min(maxPDVData, 1 << 20)];
        }

        @Override
        public void write(int b) throws IOException {
            if (count == buf.length)
                flushPDV(false);
            buf[count++] = (byte) b;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                if (count == buf.length)
                    flushPDV(false);
                int n = Math.min(len, buf.length - count);
                System.arraycopy(b, off, buf, count, n);
                count += n;
                off += n;
                len -= n;
            }
        }

        /** Sends what is left as the last fragment. */
        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                flushPDV(true);
            }
        }

        private void flushPDV(boolean last) throws IOException {
            byte[] body = new byte[6 + count];
            UpperLayer.putInt(body, 0, count + 2);
            body[4] = (byte) pcid;
            body[5] = (byte) ((command ? 1 : 0) | (last ? 2 : 0));
            System.arraycopy(buf, 0, body, 6, count);
            writePDU(UpperLayer.P_DATA_TF, body);
            count = 0;
        }
    }

    // ------------------------------------------------------------------ receiving

    /** The reader: commands, their data sets, and the release or abort that ends the association. */
    private void run() {
        try {
            while (nextPDV()) {
                if (!pdvCommand())
                    throw new IOException("expected a command PDV");
                int pcid = pdvPCID;
                ByteArrayOutputStream command = new ByteArrayOutputStream();
                command.write(pdu, pdvOff, pdvLen);
                while (!pdvLast()) {
                    if (!nextPDV())
                        return;
                    if (!pdvCommand() || pdvPCID != pcid)
                        throw new IOException("expected a command PDV of presentation context " + pcid);
                    command.write(pdu, pdvOff, pdvLen);
                }
                Attributes cmd = new DicomInputStream(new ByteArrayInputStream(command.toByteArray()),
                        UID.ImplicitVRLittleEndian).readDataset(-1, -1);
                PresentationContext pc = accepted.get(pcid);
                if (pc == null)
                    throw new IOException("presentation context " + pcid + " not accepted");
                PDVInputStream data = cmd.getInt(Tag.CommandDataSetType, NO_DATA_SET) != NO_DATA_SET
                        ? new PDVInputStream(this, pcid) : null;
                if ((cmd.getInt(Tag.CommandField, 0) & 0x8000) != 0)
                    onDimseRSP(pc, cmd, data);
                else
                    onDimseRQ(pc, cmd, data);
                if (data != null)
                    data.transferTo(OutputStream.nullOutputStream());
            }
        } catch (IOException | RuntimeException e) {
            if (state != CLOSED)
                abort();
        } finally {
            state = CLOSED;
            closeSocket();
            List<DimseRSPHandler> open;
            synchronized (handlers) {
                open = new ArrayList<>(handlers.values());
                handlers.clear();
                handlers.notifyAll();
            }
            for (DimseRSPHandler h : open)
                h.onClose(this);
            DimseRQHandler rqHandler = device != null ? device.getDimseRQHandler() : null;
            if (!requestor && rqHandler != null)
                rqHandler.onClose(this);
            ended.countDown();
        }
    }

    private void onDimseRSP(PresentationContext pc, Attributes cmd, PDVInputStream data) throws IOException {
        Attributes ds = data != null ? new DicomInputStream(data, pc.getTransferSyntax()).readDataset(-1, -1) : null;
        int id = cmd.getInt(Tag.MessageIDBeingRespondedTo, -1);
        DimseRSPHandler h;
        synchronized (handlers) {
            h = handlers.get(id);
        }
        if (h == null)
            return;
        h.onDimseRSP(this, cmd, ds);
        if (!Status.isPending(cmd.getInt(Tag.Status, Status.Success))) {
            synchronized (handlers) {
                handlers.remove(id);
                handlers.notifyAll();
            }
        }
    }

    private void onDimseRQ(PresentationContext pc, Attributes cmd, PDVInputStream data) throws IOException {
        DimseRQHandler h = device != null ? device.getDimseRQHandler() : null;
        if (h == null)
            throw new IOException("no handler for DIMSE requests");
        h.onDimseRQ(this, pc, cmd, data);
    }

    /**
     * Moves to the next PDV, reading PDUs as needed. False when the association ended: A-RELEASE-RQ
     * (answered with A-RELEASE-RP), A-RELEASE-RP, A-ABORT, or the end of the stream.
     */
    boolean nextPDV() throws IOException {
        while (pdu == null || pduPos >= pdu.length) {
            pdu = null;
            UpperLayer.PDU p = UpperLayer.read(in);
            if (p == null)
                return false;
            switch (p.type) {
            case UpperLayer.P_DATA_TF:
                pdu = p.body;
                pduPos = 0;
                break;
            case UpperLayer.A_RELEASE_RQ:
                state = RELEASING;
                writePDU(UpperLayer.A_RELEASE_RP, new byte[4]);
                state = CLOSED;
                return false;
            case UpperLayer.A_RELEASE_RP:
            case UpperLayer.A_ABORT:
                state = CLOSED;
                return false;
            default:
                throw new IOException("unexpected PDU type " + p.type);
            }
        }
        int len = UpperLayer.getInt(pdu, pduPos);
        if (len < 2 || pduPos + 4 + len > pdu.length)
            throw new IOException("bad PDV item length " + len);
        pdvPCID = pdu[pduPos + 4] & 0xFF;
        pdvMCH = pdu[pduPos + 5] & 0xFF;
        pdvOff = pduPos + 6;
        pdvLen = len - 2;
        pduPos += 4 + len;
        return true;
    }

    int pdvPCID() { return pdvPCID; }
    boolean pdvCommand() { return (pdvMCH & 1) != 0; }
    boolean pdvLast() { return (pdvMCH & 2) != 0; }
    byte[] pdvBuffer() { return pdu; }
    int pdvOffset() { return pdvOff; }
    int pdvLength() { return pdvLen; }

    // ------------------------------------------------------------------ ending

    /** A-ABORT (source: service user), then close. */
    void abort() {
        // In dcm4che abort() is public, but this stub declares it package-private, so only classes
        // in org.dcm4che3.net can abort an association.
        state = CLOSED;
        try {
            writePDU(UpperLayer.A_ABORT, new byte[4]);
        } catch (IOException ignored) {
        }
        closeSocket();
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
