// Stands in for dcm4che's org.dcm4che3.net.pdu.PresentationContext: holds only the members pacsol
// calls, plus the getters org.dcm4che3.net needs to encode the context (PS3.8 9.3.2.2, 9.3.3.2).
package org.dcm4che3.net.pdu;

/**
 * A presentation context: its id (odd, 1..255), the abstract syntax (SOP class) and the transfer
 * syntaxes. A proposed context lists all the offered transfer syntaxes; an accepted one has only
 * the chosen transfer syntax.
 */
public class PresentationContext {

    private final int pcid;
    private final String abstractSyntax;
    private final String[] transferSyntaxes;

    public PresentationContext(int pcid, String abstractSyntax, String... transferSyntaxes) {
        this.pcid = pcid;
        this.abstractSyntax = abstractSyntax;
        this.transferSyntaxes = transferSyntaxes.clone();
    }

    public int getPCID() {
        return pcid;
    }

    public String getAbstractSyntax() {
        return abstractSyntax;
    }

    /** The first (for an accepted context: the chosen) transfer syntax. */
    public String getTransferSyntax() {
        return transferSyntaxes.length > 0 ? transferSyntaxes[0] : null;
    }

    public String[] getTransferSyntaxes() {
        return transferSyntaxes.clone();
    }

    boolean contains(String ts) {
        for (String s : transferSyntaxes)
            if (s.equals(ts))
                return true;
        return false;
    }
}
