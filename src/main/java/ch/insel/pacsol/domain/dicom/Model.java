/*
 * Gives each query model and the verification service its fixed DICOM class UID string, which
 * getClassUID returns.
 */
package ch.insel.pacsol.domain.dicom;

public enum Model {
    PatientRoot("1.2.840.10008.5.1.4.1.2.1.1"),
    StudyRoot("1.2.840.10008.5.1.4.1.2.2.1"),
    PatientRootMove("1.2.840.10008.5.1.4.1.2.1.2"),
    StudyRootMove("1.2.840.10008.5.1.4.1.2.2.2"),
    Verification("1.2.840.10008.1.1");

    /**
     * Package-private, so code in the same package can read it without calling the getter.
     */
    final String cuid;

    private Model(String cuid) {
        this.cuid = cuid;
    }

    public String getClassUID() {
        return cuid;
    }
}
