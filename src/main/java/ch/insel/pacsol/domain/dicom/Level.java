package ch.insel.pacsol.domain.dicom;

/**
 * Query/retrieve levels; toString gives the DICOM QueryRetrieveLevel value.
 */
public enum Level {
    Patient("PATIENT"),
    Study("STUDY"),
    Series("SERIES"),
    Image("IMAGE");

    private String value;

    private Level(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
