/*
 * Exercises the local side end to end on a fresh database and archive in a temporary folder. It
 * covers importing the test tree, searching by every key, reading the tree back, updating,
 * deleting and exporting, plus browsing files without a database and storing targets. Most tests
 * call imported first. They then check results through counts, which reads row totals straight
 * from the tables plus the number of archive files. They also use uids, which turns result lists
 * into sorted uid sets so that order does not matter.
 */
package ch.insel.pacsol.data;

import static org.junit.jupiter.api.Assertions.*;

import ch.insel.pacsol.Fixture;
import ch.insel.pacsol.data.db.DbHelper;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Entity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Key;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.util.Dicom;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local database and archive, as the program joins them. */
class LocalJobsTest {

    static final String R = "1.2.826.0.1.3680043.2.1143.4711.";

    /**
     * JUnit supplies a new empty folder for each test, so each test starts from an empty database
     * and archive.
     */
    @TempDir
    Path dir;
    DefaultApplicationContext context;
    DbManager dm;
    Path archive;

    /**
     * Builds the context and imports the whole fixture tree; tests that need other data set up the
     * context themselves.
     */
    private void imported() throws Exception {
        context = Fixture.context(dir);
        archive = dir.resolve("archive");
        context.loadDirectory(Fixture.DATA);
        dm = context.getDbManager();
    }

    /** Rows in patient, study, series, image; then the files in the archive. */
    private String counts() throws Exception {
        // A single query returns all four counts; with the full fixture the result reads
        // "4/8/16/32 32".
        ResultSet rs = DbHelper.query("SELECT (SELECT COUNT(*) FROM patient), (SELECT COUNT(*) FROM study),"
                + " (SELECT COUNT(*) FROM series), (SELECT COUNT(*) FROM image)");
        rs.next();
        return rs.getLong(1) + "/" + rs.getLong(2) + "/" + rs.getLong(3) + "/" + rs.getLong(4) + " " + files(archive).size();
    }

    private static Set<Path> files(Path root) throws Exception {
        try (Stream<Path> s = Files.walk(root)) {
            // Paths are made relative to the root, so trees under different roots compare equal,
            // and the TreeSet sorts them.
            return s.filter(Files::isRegularFile).map(root::relativize).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    private static Date day(String date) throws Exception {
        // Parses to the start of that day in the default time zone.
        return new SimpleDateFormat("yyyyMMdd").parse(date);
    }

    private static Set<String> uids(List<? extends Entity> list) {
        // A sorted set, so joining the uids gives a stable order whatever order the search
        // returned.
        return list.stream().map(Entity::getUid).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void importsFolderOnceAndSkipsText() throws Exception {
        context = Fixture.context(dir);
        archive = dir.resolve("archive");
        // Copies the fixture into a private folder, so an extra file can be added without touching
        // the shared test data.
        Path in = dir.resolve("in");
        for (Path f : files(Fixture.DATA)) {
            Files.createDirectories(in.resolve(f).getParent());
            Files.copy(Fixture.DATA.resolve(f), in.resolve(f));
        }
        // A non-DICOM file inside a patient folder; the import must skip it, so the counts below
        // match the fixture exactly.
        Files.copy(Fixture.ENCODINGS.resolve("not-dicom.txt"), in.resolve("0011126850/notes.txt"));

        context.loadDirectory(in);
        // 4 patients, 8 studies, 16 series, 32 images and 32 archive files: the text file produced
        // neither rows nor a file.
        assertEquals("4/8/16/32 32", counts());
        for (Path f : files(Fixture.DATA)) {
            Image image = Dicom.load(Fixture.DATA.resolve(f), true);
            assertNotNull(context.getDbManager().getImage(image.getUid()), f.toString());
            // The archive nests one folder per level, named by Dicom.toHex of that level's uid,
            // with the image file named the same way.
            Path stored = archive.resolve(Dicom.toHex(image.getSeries().getStudy().getPatient().getUid()))
                    .resolve(Dicom.toHex(image.getSeries().getStudy().getUid()))
                    .resolve(Dicom.toHex(image.getSeries().getUid())).resolve(Dicom.toHex(image.getUid()));
            // Files.mismatch returns -1 only for identical contents, so the archive holds an exact
            // copy.
            assertEquals(-1, Files.mismatch(stored, Fixture.DATA.resolve(f)), f.toString());
        }
        // A second import of the same folder must add no rows and no files.
        context.loadDirectory(in);
        assertEquals("4/8/16/32 32", counts());
    }

    @Test
    void searchesByEveryKeyAndWalksTheTree() throws Exception {
        imported();
        // Each case holds the query, the expected patient uids, and the expected study uids with R
        // removed. "00111*" and "B*" match by prefix, a one-day birthdate uses the single-date
        // constructor, and the 1950 to 1975 range catches two patients.
        Object[][] cases = {
            {new Query(Key.PATIENT_UID, "00111*"), "0011126850", "1.1 1.2"},
            {new Query(Key.PATIENT_NAME, "B*"), "0022233344", "2.1 2.2"},
            {new Query(Key.PATIENT_BIRTHDATE, day("19700312")), "0011126850", "1.1 1.2"},
            {new Query(Key.PATIENT_BIRTHDATE, day("19500101"), day("19751231")), "0011126850 0033344455", "1.1 1.2 3.1 3.2"},
            {new Query(Key.STUDY_UID, R + "3.2"), "0033344455", "3.2"},
            {new Query(Key.ACCESSION_NUMBER, "A4001"), "0044455566", "4.1"},
            {new Query(Key.STUDY_DATE, day("20200610"), day("20210903")), "0011126850 0022233344", "1.2 2.2"},
            {new Query(Key.SERIES_UID, R + "2.1.2"), "0022233344", "2.1"},
            {new Query(Key.IMAGE_UID, R + "4.2.1.2"), "0044455566", "4.2"},
        };
        for (Object[] c : cases) {
            Query q = (Query) c[0];
            assertEquals(c[1], String.join(" ", uids(dm.searchForPatients(q))), q.getKey() + " patients");
            assertEquals(c[2], String.join(" ", uids(dm.searchForStudies(q))).replace(R, ""), q.getKey() + " studies");
        }
        // An unknown study uid gives an empty list, not null, through the context's own search.
        assertEquals(List.of(), context.search(new Query(Key.STUDY_UID, "9.9")));
        // Keys below the patient level must also give no patients when nothing matches.
        for (Key key : new Key[] {Key.ACCESSION_NUMBER, Key.STUDY_UID, Key.SERIES_UID, Key.IMAGE_UID}) {
            assertEquals(List.of(), dm.searchForPatients(new Query(key, "9.9")), key + " patients, no match");
        }

        // getPatient returns the whole tree, so its studies, series and images can be walked from
        // it.
        Patient patient = dm.getPatient("0033344455");
        assertEquals("Test^Peter " + day("19580721"), patient.getName() + " " + patient.getBirthdate());
        Study study = patient.getStudies().stream().filter(s -> s.getUid().equals(R + "3.1")).findFirst().get();
        assertEquals("A3001 " + day("20170308"), study.getAccessionNumber() + " " + study.getDate());
        Series series = study.getSeries().get(1);
        assertEquals("3.1.2: 3.1.2.1 3.1.2.2", (series.getUid() + ": " + String.join(" ", uids(series.getImages()))).replace(R, ""));
        // Children point back to the very object that lists them, not to a copy.
        assertSame(series, series.getImages().get(0).getSeries());
        Image image = dm.getImage(R + "3.1.2.2");
        // Loading a single image still fills its parent chain up to the patient.
        assertEquals("0033344455", image.getSeries().getStudy().getPatient().getUid());
        assertEquals(R + "3.1", image.getSeries().getStudy().getUid());
    }

    @Test
    void updateRewritesRows() throws Exception {
        imported();
        // Changes one value on each level of the same loaded tree, then saves from the patient
        // down.
        Patient patient = dm.getPatient("0011126850");
        patient.setName("Neu^Name");
        Study study = patient.getStudies().get(0);
        study.setStudyDescription("changed");
        Series series = study.getSeries().get(0);
        series.setSeriesNumber("7");
        Image image = series.getImages().get(0);
        image.setInstanceNumber("9");
        dm.save(patient, true);
        // isEqual checks the fields just changed, so each reloaded row must carry the new value.
        assertTrue(patient.isEqual(dm.getPatient(patient)));
        assertTrue(study.isEqual(dm.getStudy(study)));
        assertTrue(series.isEqual(dm.getSeries(series)));
        assertTrue(image.isEqual(dm.getImage(image)));

        dm.insert(Fixture.PACS);
        Target moved = new Target("TEST1", "OTHER", "10.0.0.1", 104);
        // Saving a target whose uid already exists rewrites that row: the other values change and
        // the list still holds one target.
        dm.save(moved);
        assertTrue(moved.isEqual(dm.getTarget("TEST1")));
        assertEquals(1, dm.listTargets().size());
    }

    @Test
    void deleteRemovesRowsAndFilesButKeepsParents() throws Exception {
        imported();
        context.getLocalhost();
        dm.openConnection();
        Image image = dm.getImage(R + "1.1.1.1");
        Path imageFile = FileHelper.getFullPath(image);
        // Deleting an image removes its row and its file, but leaves the sibling file and the
        // series.
        context.delete(image);
        assertNull(dm.getImage(image));
        assertFalse(Files.exists(imageFile));
        assertTrue(Files.exists(imageFile.resolveSibling(Dicom.toHex(R + "1.1.1.2"))));
        assertNotNull(dm.getSeries(R + "1.1.1"));
        // One image fewer: 31 rows and 31 files.
        assertEquals("4/8/16/31 31", counts());

        Series series = dm.getSeries(R + "2.1.2");
        Path seriesDir = FileHelper.getFullPath(series);
        // A series takes its 2 images and its folder with it, leaving 15 series and 29 images.
        context.delete(series);
        assertNull(dm.getImage(R + "2.1.2.1"));
        assertFalse(Files.exists(seriesDir));
        assertNotNull(dm.getStudy(R + "2.1"));
        assertEquals("4/8/15/29 29", counts());

        Study study = dm.getStudy(R + "3.2");
        Path studyDir = FileHelper.getFullPath(study);
        // A study takes 2 series and 4 images, leaving 7/13/25, while the patient folder and the
        // other study remain.
        context.delete(study);
        assertFalse(Files.exists(studyDir));
        assertTrue(Files.exists(studyDir.getParent()));
        assertEquals(List.of(R + "3.1"), List.copyOf(uids(dm.getPatient("0033344455").getStudies())));
        assertEquals("4/7/13/25 25", counts());

        Patient patient = dm.getPatient("0044455566");
        Path patientDir = FileHelper.getFullPath(patient);
        // The patient's 2 studies hold 4 series and 8 images, so all four counts drop to 3/5/9/17.
        context.delete(patient);
        assertNull(dm.getPatient(patient));
        assertFalse(Files.exists(patientDir));
        assertEquals("3/5/9/17 17", counts());
    }

    @Test
    void exportKeepsArchiveLayout() throws Exception {
        imported();
        DicomEntity[] entities = {dm.getPatient("0011126850"), dm.getStudy(R + "2.2"), dm.getSeries(R + "3.1.2"),
            dm.getImage(R + "4.2.1.1")};
        // Files expected per entity: a patient has 2 studies of 2 series of 2 images, so 8, then
        // 4, 2 and 1.
        int[] sizes = {8, 4, 2, 1};
        for (int i = 0; i < entities.length; i++) {
            Path out = dir.resolve("out" + i);
            DicomEntity e = entities[i];
            if (e instanceof Patient) context.getFileManager().export((Patient) e, out);
            if (e instanceof Study) context.getFileManager().export((Study) e, out);
            if (e instanceof Series) context.getFileManager().export((Series) e, out);
            if (e instanceof Image) context.getFileManager().export((Image) e, out);
            // The expected set is every archive file under the entity's relative archive path; for
            // an image, that path is the file itself.
            Path rel = archive.relativize(FileHelper.getFullPath(e));
            Set<Path> expected = files(archive).stream().filter(p -> p.startsWith(rel)).collect(Collectors.toSet());
            assertEquals(sizes[i], expected.size());
            // The export must reproduce exactly that relative layout below out, and the loop
            // checks each file byte for byte.
            assertEquals(expected, files(out), e.getUid());
            for (Path p : expected) {
                assertEquals(-1, Files.mismatch(out.resolve(p), archive.resolve(p)), p.toString());
            }
        }
    }

    @Test
    void browseBuildsPatientTree() throws Exception {
        // Reads the tree straight from the files, with no database in the way.
        List<Patient> patients = Dicom.browse(Fixture.DATA);
        // Running totals of studies, series and images.
        int[] n = new int[3];
        for (Patient p : patients) {
            n[0] += p.getStudies().size();
            for (Study st : p.getStudies()) {
                n[1] += st.getSeries().size();
                for (Series se : st.getSeries()) {
                    for (Image im : se.getImages()) {
                        n[2]++;
                        assertSame(p, im.getSeries().getStudy().getPatient());
                        // Each uid extends its parent's uid plus a dot, which the fixture keeps
                        // throughout.
                        assertTrue(im.getUid().startsWith(se.getUid() + ".") && se.getUid().startsWith(st.getUid() + "."));
                    }
                }
            }
        }
        assertEquals("[0011126850, 0022233344, 0033344455, 0044455566] 8 16 32", uids(patients) + " " + n[0] + " " + n[1] + " " + n[2]);
        // The encodings folder also holds not-dicom.txt, yet browsing yields one patient with one
        // image.
        List<Patient> same = Dicom.browse(Fixture.ENCODINGS);
        Image one = same.get(0).getStudies().get(0).getSeries().get(0).getImages().get(0);
        assertEquals("1 1 " + R + "1.1.1.1", same.size() + " " + one.getSeries().getImages().size() + " " + one.getUid());
        // getFile must return the loaded bytes, and they must not be empty.
        assertTrue(one.getFile().length > 0);
    }

    @Test
    void targetsSaveListLookUpDelete() throws Exception {
        // Needs no imported data, only a fresh context.
        DbManager db = Fixture.context(dir).getDbManager();
        db.insert(Fixture.LOCAL);
        db.insert(Fixture.PACS);
        // Inserting the same target twice still yields one row, as the list below shows.
        db.insert(Fixture.PACS);
        // The uid set makes the check independent of list order.
        assertEquals("[LOCALHOST, TEST1]", uids(db.listTargets()).toString());
        assertTrue(Fixture.PACS.isEqual(db.getTarget("TEST1")));
        // An unknown uid gives null rather than an exception.
        assertNull(db.getTarget("NONE"));
        db.delete(Fixture.PACS);
        assertEquals("[LOCALHOST]", uids(db.listTargets()).toString());
    }
}
