package ch.insel.pacsol.gui.data;

import static org.junit.jupiter.api.Assertions.*;

import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;
import org.junit.jupiter.api.Test;

/** The order the tree shows: patients by name, studies by date, series and images by number, uid last. */
class TableModelTest {

    private static List<String> children(AbstractTreeTableModel model, Object parent) {
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < model.getChildCount(parent); i++) {
            uids.add(((ch.insel.pacsol.domain.Entity) model.getChild(parent, i)).getUid());
        }
        return uids;
    }

    private static Patient patient(String uid, String name) {
        Patient p = new Patient();
        p.setUid(uid);
        p.setName(name);
        return p;
    }

    private static Study study(Patient p, String uid, Long date) {
        Study s = new Study();
        s.setUid(uid);
        s.setDate(date == null ? null : new Date(date));
        s.setPatient(p);
        p.getStudies().add(s);
        return s;
    }

    @Test
    void modelsSortEveryLevel() {
        Patient hans = patient("p1", "Muster^Hans");
        List<Patient> patients = new ArrayList<>(List.of(hans, patient("p2", null),
                patient("p3", "Beispiel^Anna"), patient("p0", "Beispiel^Anna")));
        PatientTableModel byPatient = new PatientTableModel(patients);
        assertEquals(List.of("p2", "p0", "p3", "p1"), children(byPatient, byPatient.getRoot()));

        Study late = study(hans, "s1", 2000L);
        study(hans, "s2", null);
        study(hans, "s3", 1000L);
        study(hans, "s0", 2000L);
        assertEquals(List.of("s2", "s3", "s0", "s1"), children(byPatient, hans));

        String[][] numbers = {{"e1", "10"}, {"e2", "9"}, {"e3", null}, {"e0", "9"}, {"e4", "x"}};
        for (String[] n : numbers) {
            Series series = new Series();
            series.setUid(n[0]);
            series.setSeriesNumber(n[1]);
            late.getSeries().add(series);
        }
        assertEquals(List.of("e3", "e4", "e0", "e2", "e1"), children(byPatient, late));
        Series series = late.getSeries().get(4);
        for (String[] n : new String[][]{{"i1", "10"}, {"i2", "9"}, {"i3", "2"}}) {
            Image image = new Image();
            image.setUid(n[0]);
            image.setInstanceNumber(n[1]);
            series.getImages().add(image);
        }
        assertEquals(List.of("i3", "i2", "i1"), children(byPatient, series));

        Patient anna = patients.get(1);
        List<Study> studies = new ArrayList<>(List.of(late, study(anna, "t1", 500L), study(anna, "t2", null)));
        StudyTableModel byStudy = new StudyTableModel(studies);
        assertEquals(List.of("t2", "t1", "s1"), children(byStudy, byStudy.getRoot()));
    }

    @Test
    void removedStudyLeavesTheStudyViewAlsoWhenItWasThePatientsLast() {
        Patient anna = patient("p1", "Beispiel^Anna");
        Study only = study(anna, "s1", 1000L);
        Study other = study(patient("p2", "Muster^Hans"), "s2", 2000L);
        StudyTableModel byStudy = new StudyTableModel(new ArrayList<>(List.of(only, other)));
        assertTrue(byStudy.remove(only));
        assertEquals(List.of("s2"), children(byStudy, byStudy.getRoot()));
    }
}
