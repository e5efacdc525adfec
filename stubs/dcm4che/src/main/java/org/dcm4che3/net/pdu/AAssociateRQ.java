// Stands in for dcm4che's org.dcm4che3.net.pdu.AAssociateRQ: holds only the members pacsol calls,
// plus the AE title and context getters org.dcm4che3.net needs to encode the PDU (PS3.8 9.3.2).
package org.dcm4che3.net.pdu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The content of an A-ASSOCIATE-RQ: the AE titles and the proposed presentation contexts. */
public class AAssociateRQ {

    private String calledAET;
    private String callingAET;
    private final Map<Integer, PresentationContext> pcs = new LinkedHashMap<>();

    public String getCalledAET() {
        return calledAET;
    }

    public void setCalledAET(String calledAET) {
        this.calledAET = calledAET;
    }

    public String getCallingAET() {
        return callingAET;
    }

    public void setCallingAET(String callingAET) {
        this.callingAET = callingAET;
    }

    public void addPresentationContext(PresentationContext pc) {
        if (pcs.containsKey(pc.getPCID()))
            throw new IllegalStateException("presentation context id already used: " + pc.getPCID());
        pcs.put(pc.getPCID(), pc);
    }

    public PresentationContext getPresentationContext(int pcid) {
        return pcs.get(pcid);
    }

    public Collection<PresentationContext> getPresentationContexts() {
        return new ArrayList<>(pcs.values());
    }

    public int getNumberOfPresentationContexts() {
        return pcs.size();
    }

    public boolean containsPresentationContextFor(String cuid) {
        for (PresentationContext pc : pcs.values())
            if (pc.getAbstractSyntax().equals(cuid))
                return true;
        return false;
    }

    public boolean containsPresentationContextFor(String cuid, String tsuid) {
        for (PresentationContext pc : pcs.values())
            if (pc.getAbstractSyntax().equals(cuid) && pc.contains(tsuid))
                return true;
        return false;
    }
}
