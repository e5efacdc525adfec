// Stands in for dcm4che's org.dcm4che3.data.VR: the value representations of PS3.5, and whether
// each uses the 4-byte length form in Explicit VR (PS3.5 7.1.2).
package org.dcm4che3.data;

public enum VR {
    AE(false), AS(false), AT(false), CS(false), DA(false), DS(false), DT(false), FL(false),
    FD(false), IS(false), LO(false), LT(false), OB(true), OD(true), OF(true), OL(true),
    OW(true), PN(false), SH(false), SL(false), SQ(true), SS(false), ST(false), TM(false),
    UC(true), UI(false), UL(false), UN(true), UR(true), US(false), UT(true);

    private final boolean longLength;

    VR(boolean longLength) {
        this.longLength = longLength;
    }

    /** True when Explicit VR encodes this VR with 2 reserved bytes and a 4-byte length. */
    public boolean isLongLength() {
        return longLength;
    }
}
