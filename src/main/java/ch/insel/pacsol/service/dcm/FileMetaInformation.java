/*
 * Value holder for one indexed DICOM file: instance UID, SOP class UID, transfer syntax, dataset
 * start position and path. encode and decode convert it to and from the tab-separated line format
 * that Assembler writes to its index. Fields are set only in the constructor.
 */
package ch.insel.pacsol.service.dcm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public class FileMetaInformation {
    
    private static final String TAB = "\t";

    private String instanceUID;
    private String classUID;
    private String transferSyntax;
    private Long position;
    private File file;

    public FileMetaInformation(String instanceUID, String classUID, String transferSyntax, Long position, File file) {
        this.instanceUID = instanceUID;
        this.classUID = classUID;
        this.transferSyntax = transferSyntax;
        this.position = position;
        this.file = file;
    }

    public String getInstanceUID() {
        return instanceUID;
    }

    public String getClassUID() {
        return classUID;
    }

    public String getTransferSyntax() {
        return transferSyntax;
    }

    public Long getPosition() {
        return position;
    }

    public File getFile() {
        return file;
    }

    /**
     * Writes the five fields in constructor order, separated by tabs and ended by the platform
     * line separator, for example "iuid TAB cuid TAB ts TAB 132 TAB /data/a.dcm". Every field must
     * be non-null, since writing a null String or calling toString on a null position throws.
     */
    public static void encode(FileMetaInformation fmi, BufferedWriter bw) throws IOException {
        bw.write(fmi.getInstanceUID());
        bw.write(TAB);
        bw.write(fmi.getClassUID());
        bw.write(TAB);
        bw.write(fmi.getTransferSyntax());
        bw.write(TAB);
        bw.write(fmi.getPosition().toString());
        bw.write(TAB);
        bw.write(fmi.getFile().toString());
        bw.newLine();
    }

    /**
     * Returns null unless the line splits into exactly five tokens. A path containing a tab gives
     * more tokens, and split drops trailing empty strings, so an empty path gives fewer. A
     * position that is not a number makes Long.valueOf throw NumberFormatException.
     */
    public static FileMetaInformation decode(String line) {
        FileMetaInformation fmi = null;
        String[] tokens = line.split(TAB);
        if (tokens.length == 5) {
            String iuid = tokens[0];
            String cuid = tokens[1];
            String ts = tokens[2];
            Long pos = Long.valueOf(tokens[3]);
            File file = new File(tokens[4]);
            fmi = new FileMetaInformation(iuid, cuid, ts, pos, file);
        }
        return fmi;
    }
}
