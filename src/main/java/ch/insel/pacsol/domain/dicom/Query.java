package ch.insel.pacsol.domain.dicom;

import ch.insel.pacsol.util.Constants;

import java.util.Date;

/**
 * A search: a key with either a term or a date range.
 */
public class Query {

    private Key key;
    private String term;
    private Date dateFrom;
    private Date dateTo;

    /**
     * A patient name search for every patient.
     */
    public Query() {
        this(Key.PATIENT_NAME, Constants.ASTERISK);
    }

    public Query(Key key, String term) {
        this.key = key;
        this.term = term;
    }

    /**
     * The one given day.
     */
    public Query(Key key, Date date) {
        this(key, date, date);
    }

    public Query(Key key, Date dateFrom, Date dateTo) {
        this.key = key;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public Key getKey() {
        return key;
    }

    public String getTerm() {
        return term;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }
}
