/*
 * Sends every DICOM file under a folder to the remote with C-STORE. store records the folder and
 * runs execute. init has an Assembler scan the folder, which yields an index file, a file count
 * and an association request with its presentation contexts. command reads the index file line by
 * line, sends the object that each line describes and reports progress to the send listeners. It
 * then waits for all responses and deletes the index file. Handler prints a mark for each response
 * status.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.Assembler;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.DcmHelper;
import ch.insel.pacsol.service.dcm.FileMetaInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.DimseRSPHandler;
import org.dcm4che3.net.InputStreamDataWriter;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.AAssociateRQ;

/**
 * Send DICOM files with the C-STORE operation
 */
public class StoreSCU extends AbstractSCU {

    private List<SendListener> listeners = new ArrayList<>();

    /**
     * Source directory
     */
    protected Path folder;

    protected File indexFile;

    /**
     * Set by init, but command counts the index lines itself for progress.
     */
    protected Integer fileCount;

    public StoreSCU(Target local, Target remote) {
        super(local, remote);
    }

    public void addSendListener(SendListener listener) {
        listeners.add(listener);
    }

    public void removeSendListener(SendListener listener) {
        listeners.remove(listener);
    }

    protected void fireSendListeners(SendEvent event) {
        for (SendListener listener : listeners) {
            listener.send(event);
        }
    }

    /**
     *
     * @param folder the folder to store and its subfolders
     * @throws DcmException
     */
    public synchronized void store(Path folder) throws DcmException {

        this.folder = folder;
        super.execute();
    }

    /**
     * Iterate over files and add class UID and transfer syntax.
     *
     * @throws DcmException
     */
    @Override
    protected AAssociateRQ init() throws DcmException {

        Assembler assembler = new Assembler();
        AAssociateRQ request = null;
        try {
            Assembler.Result result = assembler.scan(folder);
            indexFile = result.getIndexFile();
            fileCount = result.getFileCount();
            request = result.getRequest();
            request.setCalledAET(remote.getAet());
        } catch (IOException e) {
            throw new DcmException("init failed", e);
        }

        return request;
    }

    /**
     * Send each file listed in the index file with C-STORE and notify
     * the send listeners of the progress.
     *
     * @throws DcmException
     */
    @Override
    protected void command()
            throws DcmException {

        BufferedReader br = null;
        LineNumberReader lnr = null;
        String line;
        FileMetaInformation fmi;
        int total = 0, count = 0;
        try {
            lnr = new LineNumberReader(
                    new InputStreamReader(
                            new FileInputStream(indexFile)));
            // Skipping to the end makes the reader count every line, so an index of three
            // newline-terminated lines gives a total of three for progress.
            lnr.skip(Long.MAX_VALUE);
            total = lnr.getLineNumber();
            DcmHelper.close(lnr);

            // A second reader starts again from the top of the index file for the actual sending.
            br = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(indexFile)));

            // The loop stops early once the association is no longer ready, and any files still
            // listed are not sent.
            while (association.isReadyForDataTransfer()
                    && (line = br.readLine()) != null) {

                fmi = FileMetaInformation.decode(line);
                FileInputStream in = new FileInputStream(fmi.getFile());
                try {
                    // Moves to the offset stored for this entry, so the data writer sends the file
                    // from that point on.
                    in.skip(fmi.getPosition());

                    String cuid = fmi.getClassUID();
                    String iuid = fmi.getInstanceUID();
                    String ts = fmi.getTransferSyntax();

                    InputStreamDataWriter data = new InputStreamDataWriter(in);

                    Handler handler = new Handler(association.nextMessageID());
                    // Priority 0 is medium. The handler only reports the response, so a failed
                    // store does not stop the loop.
                    association.cstore(cuid, iuid, 0, data, ts, handler);

                    // The event is raised once the request is sent, not when it is answered. With
                    // three files, listeners get 1 of 3, 2 of 3 and 3 of 3.
                    fireSendListeners(new SendEvent(++count, total));
                } catch (IOException | InterruptedException ex) {
                    throw new DcmException("store file failed", ex);
                } finally {
                    DcmHelper.close(in);
                }
            }

            // All responses must arrive before the index file is deleted. On any failure the
            // exception skips the delete, and the file stays.
            association.waitForOutstandingRSP();
            Files.deleteIfExists(indexFile.toPath());
        } catch (InterruptedException | IOException e) {
            throw new DcmException("store failed", e);
        } finally {
            DcmHelper.close(br);
        }
    }

    /**
     * C-STORE response handler
     */
    class Handler extends DimseRSPHandler {

        public Handler(int id) {
            super(id);
        }

        @Override
        public void onDimseRSP(Association as, Attributes cmd, Attributes data) {

            super.onDimseRSP(as, cmd, data);
            int status = cmd.getInt(Tag.Status, -1);
            // Success prints a dot. The three warning statuses go to the error stream but still
            // mean the object was stored. Any other status prints E followed by the command.
            switch (status) {
                case Status.Success:
                    System.out.print('.');
                    break;
                case Status.CoercionOfDataElements:
                case Status.DataSetDoesNotMatchSOPClassWarning:
                case Status.ElementsDiscarded:
                    System.err.println("DataSetDoesNotMatchSOPClassWarning");
                    System.err.println(cmd);
                    // ok
                    break;

                default:
                    System.out.print('E');
                    System.err.println(cmd);
            }

        }
    }

}
