// Stands in for dcm4che's org.dcm4che3.data.UID: holds only the transfer syntaxes pacsol uses.
package org.dcm4che3.data;

public class UID {

    public static final String ImplicitVRLittleEndian = "1.2.840.10008.1.2";
    public static final String ExplicitVRLittleEndian = "1.2.840.10008.1.2.1";
    public static final String ExplicitVRBigEndian = "1.2.840.10008.1.2.2";
}
