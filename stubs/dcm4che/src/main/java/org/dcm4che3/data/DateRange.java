// Stands in for dcm4che's org.dcm4che3.data.DateRange: holds only what pacsol calls.
package org.dcm4che3.data;

import java.util.Date;

public class DateRange {

    final Date start;
    final Date end;

    /** Either side may be null for an open range. */
    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }
}
