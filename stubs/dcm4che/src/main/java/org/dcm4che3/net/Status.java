// Stands in for dcm4che's org.dcm4che3.net.Status: holds only the status codes pacsol uses (PS3.7
// Annex C), plus the failure codes this package answers with.
package org.dcm4che3.net;

public class Status {

    public static final int Success = 0x0000;
    public static final int Pending = 0xFF00;
    public static final int PendingWarning = 0xFF01;
    public static final int CoercionOfDataElements = 0xB000;
    public static final int ElementsDiscarded = 0xB006;
    public static final int DataSetDoesNotMatchSOPClassWarning = 0xB007;
    /** Refused: out of resources (C-STORE failure when storing failed). */
    public static final int OutOfResources = 0xA700;
    /** Error: cannot understand. */
    public static final int CannotUnderstand = 0xC000;
    /** Unrecognized operation: a request for no registered service. */
    public static final int UnrecognizedOperation = 0x0211;

    public static boolean isPending(int status) {
        return (status & 0xFF00) == Pending;
    }
}
