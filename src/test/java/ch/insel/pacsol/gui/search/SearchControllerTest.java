package ch.insel.pacsol.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.insel.pacsol.Fixture;
import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.data.db.DatabaseFactory;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.dicom.Key;
import ch.insel.pacsol.gui.DataView;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The search bar: the local database and the PACS host, through SearchController. */
class SearchControllerTest {

    @TempDir
    Path dir;

    SearchPanel panel = new SearchPanel();
    List<String> found = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        DefaultApplicationContext context = Fixture.context(dir);
        context.loadDirectory(Fixture.DATA);
        DbManager dm = context.getDbManager();
        dm.save(Fixture.LOCAL);
        dm.save(Fixture.PACS);
        dm.closeConnection();
        new SearchController(context, panel).addSearchListener(new SearchListener() {
            @Override
            public void patientsFound(List<Patient> patients) {
                patients.forEach(p -> found.add("patient " + p.getUid()));
            }

            @Override
            public void studiesFound(List<Study> studies) {
                studies.forEach(s -> found.add("study " + s.getAccessionNumber()));
            }
        });
    }

    @AfterEach
    void closeDatabase() {
        // the pool keeps H2 open, and H2 rewrites its lock file while @TempDir is being deleted
        DatabaseFactory.getInstance().closeConnections();
    }

    @Test
    void localSearchReachesTheListener() throws Exception {
        assertEquals(2, panel.cmbLocation.getItemCount());
        assertEquals(Fixture.LOCAL, panel.cmbLocation.getItemAt(0));
        // one date alone means that day
        search(0, Key.STUDY_DATE, DataView.STUDY, null, "20200610", null);
        assertEquals("[study A2002]", found.toString());
        search(0, Key.PATIENT_NAME, DataView.PATIENT, "Beispiel*", null, null);
        assertEquals("[patient 0022233344]", new TreeSet<>(found).toString());
    }

    @Test
    void remoteSearchAsksThePacsHost() throws Exception {
        assertEquals(Fixture.PACS, panel.cmbLocation.getItemAt(1));
        search(1, Key.STUDY_DATE, DataView.STUDY, null, null, "20170308");
        assertEquals("[study A3001]", found.toString());
        search(1, Key.PATIENT_BIRTHDATE, DataView.PATIENT, null, "19580101", "19701231");
        assertEquals("[patient 0011126850, patient 0033344455]", new TreeSet<>(found).toString());
    }

    private void search(int location, Key key, DataView view, String term, String from, String to)
            throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        found.clear();
        panel.cmbLocation.setSelectedIndex(location);
        panel.cmbKey.setSelectedItem(key);
        panel.cmbView.setSelectedItem(view);
        panel.txtTerm.setText(term);
        panel.txtFrom.setValue(from == null ? null : format.parse(from));
        panel.txtTo.setValue(to == null ? null : format.parse(to));
        panel.btnSearch.doClick();
    }
}
