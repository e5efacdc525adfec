/*
 * Walks a folder tree and reads DICOM file meta information from each regular file. It writes one
 * tab-separated line per readable file into a temporary index file, and builds an association
 * request whose presentation contexts cover every SOP class and transfer syntax seen. scan creates
 * the request and the temp file, hands both to the Extractor visitor, and returns them with the
 * count of indexed files in a Result. The visitor owns the index writer, so its close must run
 * after the walk. Files whose meta information cannot be read are skipped without error.
 */
package ch.insel.pacsol.service.dcm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.dcm4che3.data.UID;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

public class Assembler {

    /**
     * The index file is created in the default temp directory and is not deleted here; the caller
     * gets it through Result. If the walk throws, the finally block still closes the writer, but
     * the exception propagates and no Result is returned.
     */
    public Result scan(Path folder) throws IOException {
        AAssociateRQ request = new AAssociateRQ();
        File indexFile = File.createTempFile("dcm", ".txt");
        Extractor extractor = new Extractor(request, indexFile);
        Integer fileCount;
        try {
            Files.walkFileTree(folder, extractor);
            fileCount = extractor.getCount();
        } finally {
            extractor.close();
        }
        return new Result(indexFile, fileCount, request);
    }

    /**
     * Carries the three outputs of scan; the request already holds every presentation context
     * added during the walk.
     */
    public static class Result {
        private File indexFile;
        private Integer fileCount;
        private AAssociateRQ request;

        public Result(File indexFile, Integer fileCount, AAssociateRQ request) {
            this.indexFile = indexFile;
            this.fileCount = fileCount;
            this.request = request;
        }

        public File getIndexFile() {
            return indexFile;
        }

        public Integer getFileCount() {
            return fileCount;
        }

        public AAssociateRQ getRequest() {
            return request;
        }
    }

    /**
     * Shares the request passed in with scan, adding contexts to it in place, and owns the writer
     * for the index file until close is called.
     */
    private class Extractor extends SimpleFileVisitor<Path> {

        private final AAssociateRQ rq;
        private final BufferedWriter bw;

        /**
         * Counts only files whose index line was encoded without an IOException and whose contexts
         * were added.
         */
        private int count;

        public Extractor(AAssociateRQ request, File file) throws FileNotFoundException {
            this.rq = request;
            this.bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            this.count = 0;
        }

        public int getCount() {
            return count;
        }

        public void close() throws IOException {
            bw.close();
        }

        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes attr) {
            // Directories and other non-regular entries are passed over. A null fmi means the file
            // could not be parsed as DICOM, because readFileMetaInformation returns null on any
            // exception.
            if (attr.isRegularFile()) {
                FileMetaInformation fmi = DcmHelper.readFileMetaInformation(path.toFile());
                if (fmi != null) {
                    String cuid = fmi.getClassUID();
                    String ts = fmi.getTransferSyntax();
                    // A write failure is swallowed: that file is not counted and gets no context,
                    // and the walk goes on to the next file.
                    try {
                        FileMetaInformation.encode(fmi, bw);
                        addPresentationContext(cuid, ts);
                        count++;
                    } catch (IOException e) { }
                }
            }
            return FileVisitResult.CONTINUE;
        }

        // For a new SOP class, also offer the little endian transfer syntaxes besides the file's own.
        private void addPresentationContext(String cuid, String ts) {
            // The exact class and syntax pair is already offered, so nothing more is added.
            if (rq.containsPresentationContextFor(cuid, ts))
                return;

            // Context IDs come from npc * 2 + 1, giving the odd IDs 1, 3, 5 and so on, one per
            // context. Example: the first file of a class with a compressed syntax gets Explicit
            // VR Little Endian as ID 1, Implicit as ID 3 and its own syntax as ID 5. A later file
            // of that class in Explicit VR Little Endian returns early above. One in another new
            // syntax skips this block and adds only ID 7. When the file's own syntax is one of the
            // little endian pair, that entry is skipped here so it is not added twice.
            if (!rq.containsPresentationContextFor(cuid)) {
                if (!ts.equals(UID.ExplicitVRLittleEndian)) {
                    int npc = this.rq.getNumberOfPresentationContexts();
                    this.rq.addPresentationContext(new PresentationContext(npc * 2 + 1, cuid, UID.ExplicitVRLittleEndian));
                }
                if (!ts.equals(UID.ImplicitVRLittleEndian)) {
                    int npc = this.rq.getNumberOfPresentationContexts();
                    this.rq.addPresentationContext(new PresentationContext(npc * 2 + 1, cuid, UID.ImplicitVRLittleEndian));
                }
            }

            int npc = this.rq.getNumberOfPresentationContexts();
            this.rq.addPresentationContext(new PresentationContext(npc * 2 + 1, cuid, ts));
        }
    }
}
