/*
 * Lists the DICOM attributes the program works with. Each one pairs a numeric tag with a display
 * name and the Level it belongs to. enumOf turns a display name back into a constant. queries
 * picks out the attributes that are offered for searching.
 */
package ch.insel.pacsol.domain.dicom;

public enum Key {
    PATIENT_UID(0x00100020, "Patient Id", Level.Patient),
    PATIENT_NAME(0x00100010, "Patient Name", Level.Patient),
    PATIENT_BIRTHDATE(0x00100030, "Patient Birthdate", Level.Patient),
    STUDY_UID(0x0020000D, "Study Instance UID", Level.Study),
    ACCESSION_NUMBER(0x00080050, "Accession Number", Level.Study),
    STUDY_DATE(0x00080020, "Study Date", Level.Study),
    SERIES_UID(0x0020000E, "Series Instance UID", Level.Series),
    IMAGE_UID(0x00080018, "SOP Instance UID", Level.Image);

    /**
     * The attribute's DICOM tag, held as a single int.
     */
    private int tag;
    private String name;
    private Level level;

    private Key(int tag, String name, Level level) {
        this.tag = tag;
        this.name = name;
        this.level = level;
    }

    public int getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Matching uses toString, which returns the display name, not the constant name. So "Patient
     * Id" gives PATIENT_UID, and "PATIENT_UID" falls back to PATIENT_NAME. Any unknown name also
     * yields PATIENT_NAME, and a null name throws NullPointerException.
     */
    public static Key enumOf(String name) {
        Key key = PATIENT_NAME;
        for (Key k : values()) {
            if (name.equals(k.toString())) {
                key = k;
                break;
            }
        }
        return key;
    }

    /**
     * Returns a new array on each call, so callers may change it freely. The uid keys for study,
     * series and image are left out.
     */
    public static Key[] queries() {
        return new Key[]{PATIENT_UID, PATIENT_NAME, PATIENT_BIRTHDATE, ACCESSION_NUMBER, STUDY_DATE};
    }

    @Override
    public String toString() {
        return name;
    }
}
