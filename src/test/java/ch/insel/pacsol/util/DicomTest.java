/*
 * Parses the reference file 0011126850/1-1-1 with Dicom.load, flattens the image and its series,
 * study and patient into one list, and checks four known values. It then requires each other
 * encoding of the same image to give an equal list, and a text file to throw IOException.
 */
package ch.insel.pacsol.util;

import static org.junit.jupiter.api.Assertions.*;

import ch.insel.pacsol.Fixture;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The file parser: every encoding of image 1.1.1.1 gives the same fields; other files throw. */
class DicomTest {

    /**
     * Walks up via getSeries, getStudy and getPatient. List.of rejects null elements with
     * NullPointerException, so every one of the 15 fields must be set for the comparison to run.
     */
    private static List<Object> fields(Image image) {
        Series series = image.getSeries();
        Study study = series.getStudy();
        Patient patient = study.getPatient();
        return List.of(patient.getUid(), patient.getName(), patient.getBirthdate(), patient.getPath(),
                study.getUid(), study.getAccessionNumber(), study.getStudyDescription(), study.getDate(), study.getPath(),
                series.getUid(), series.getSeriesNumber(), series.getSeriesDescription(), series.getPath(),
                image.getUid(), image.getInstanceNumber());
    }

    @Test
    void everyEncodingGivesTheSameFields() throws Exception {
        List<Object> expected = fields(Dicom.load(Fixture.DATA.resolve("0011126850/1-1-1"), true));
        // The indexes follow the order in fields: 0 is the patient uid, 1 the name, 5 the
        // accession number and 13 the image uid.
        assertEquals("0011126850", expected.get(0));
        assertEquals("Muster^Hans", expected.get(1));
        assertEquals("A1001", expected.get(5));
        assertEquals("1.2.826.0.1.3680043.2.1143.4711.1.1.1.1", expected.get(13));
        for (String name : new String[]{"implicit-le-nometa", "explicit-be", "explicit-le-sq-pixel"}) {
            assertEquals(expected, fields(Dicom.load(Fixture.ENCODINGS.resolve(name), true)), name);
        }
        assertThrows(IOException.class, () -> Dicom.load(Fixture.ENCODINGS.resolve("not-dicom.txt"), true));
    }
}
