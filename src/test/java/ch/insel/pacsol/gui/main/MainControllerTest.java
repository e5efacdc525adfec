package ch.insel.pacsol.gui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.insel.pacsol.Fixture;
import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.dicom.Key;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.domain.entity.RemotePatient;
import ch.insel.pacsol.domain.entity.RemoteStudy;
import ch.insel.pacsol.gui.data.Table;
import ch.insel.pacsol.gui.export.ExportPanel;
import ch.insel.pacsol.gui.export.ExportController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.treetable.TreeTableModel;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window as MainTest builds it, headless: its selection, Import, Export and Delete. */
class MainControllerTest {

    @TempDir
    Path dir;
    DefaultApplicationContext context;
    MainPanel panel;
    MainController controller;

    @BeforeEach
    void setUp() throws Exception {
        context = Fixture.context(dir);
        panel = new MainPanel();
        controller = new MainController(context, panel);
    }

    @Test
    void importPutsTheFolderIntoDatabaseAndArchive() throws Exception {
        controller.importDirectory(Fixture.DATA).get();

        context.getDbManager().openConnection();
        List<Study> studies = context.search(new Query(Key.PATIENT_UID, "*"));
        assertEquals(8, studies.size());
        assertEquals(32, studies.stream().flatMap(s -> s.getSeries().stream())
                .mapToInt(s -> s.getImages().size()).sum());
        assertEquals(32, files(dir.resolve("archive")).size());
    }

    @Test
    void clicksSetTheTaskButtonsAndNewResultsResetThem() throws Exception {
        searchAll();
        assertEquals(Set.of("Import..."), enabled());

        click(0);
        assertEquals(Set.of("location", "Send", "Delete", "Export...", "Import...", "Modify...",
                "Dicomize..."), enabled());

        RemoteStudy remote = new RemoteStudy(Fixture.LOCAL, Fixture.PACS);
        remote.setUid("1.2.3");
        remote.setPatient(new RemotePatient(Fixture.LOCAL, Fixture.PACS));
        controller.data.setStudyData(new ArrayList<>(List.of(remote)));
        assertNull(controller.data.getSelectedEntity(), "the local study clicked before is gone");
        click(0);
        assertEquals(Set.of("Get"), enabled());

        search("*");
        assertEquals(Set.of("Import..."), enabled());
    }

    @Test
    void exportWritesTheSelectedStudy() throws Exception {
        searchAll();
        click(0);
        Study study = (Study) controller.data.getSelectedEntity();
        ExportPanel export = new ExportPanel();
        new ExportController(context, export, study);
        Path out = dir.resolve("out");
        find(export, JTextField.class).get(0).setText(out.toString());
        button(export, "Export").doClick();

        // study R.p.s is the test data's files <patient>/<s>-<series>-<image>
        String s = study.getUid().substring(study.getUid().lastIndexOf('.') + 1) + "-";
        Set<String> expected = new TreeSet<>();
        for (Path file : files(Fixture.DATA.resolve(study.getPatient().getUid()))) {
            if (file.getFileName().toString().startsWith(s)) {
                expected.add(Files.readString(file, StandardCharsets.ISO_8859_1));
            }
        }
        Set<String> written = new TreeSet<>();
        for (Path file : files(out)) {
            written.add(Files.readString(file, StandardCharsets.ISO_8859_1));
        }
        assertEquals(4, expected.size());
        assertEquals(expected, written);
    }

    @Test
    void deleteRemovesTheSelectedStudyFromDatabaseArchiveAndTree() throws Exception {
        searchAll();
        click(0);
        Study study = (Study) controller.data.getSelectedEntity();
        TreeTableModel model = find(panel, Table.class).get(0).getTreeTableModel();
        find(panel.task, JTabbedPane.class).get(0).setSelectedIndex(1);
        button(panel.task, "Delete").doClick();

        for (int i = 0; i < 100 && model.getChildCount(model.getRoot()) == 8; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> { });
        }
        assertEquals(7, model.getChildCount(model.getRoot()));
        assertEquals(-1, model.getIndexOfChild(model.getRoot(), study));
        context.getDbManager().openConnection();
        assertNull(context.getDbManager().getStudy(study.getUid()));
        assertEquals(7, context.search(new Query(Key.PATIENT_UID, "*")).size());
        assertEquals(28, files(dir.resolve("archive")).size());
    }

    /** Imports the test data and lists all its studies in the tree, from the search bar. */
    private void searchAll() throws Exception {
        controller.importDirectory(Fixture.DATA).get();
        search("*");
        assertEquals(8, find(panel, Table.class).get(0).getRowCount());
    }

    private void search(String term) {
        find(panel.search, JTextField.class).stream().filter(t -> t.getClass() == JTextField.class)
                .findFirst().get().setText(term);
        button(panel.search, "Search").doClick();
    }

    /** A press on the row, as the user's click reaches the DataController. */
    private void click(int row) {
        Table table = find(panel, Table.class).get(0);
        Rectangle r = table.getCellRect(row, 0, true);
        MouseEvent press = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0,
                r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1);
        // only the project's listener: the look and feel's one needs a display
        for (MouseListener listener : table.getMouseListeners()) {
            if (listener.getClass().getName().startsWith("ch.insel.pacsol")) {
                listener.mousePressed(press);
            }
        }
    }

    /** The enabled controls of both task tabs; only the selected tab holds its panel. */
    private Set<String> enabled() {
        Set<String> on = new TreeSet<>();
        for (int tab = 1; tab >= 0; tab--) {
            find(panel.task, JTabbedPane.class).get(0).setSelectedIndex(tab);
            for (AbstractButton b : find(panel.task, AbstractButton.class)) {
                if (b.isEnabled() && !b.getText().isEmpty()) {
                    on.add(b.getText());
                }
            }
        }
        if (find(panel.task, JComboBox.class).get(0).isEnabled()) {
            on.add("location");
        }
        return on;
    }

    private static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText()))
                .findFirst().get();
    }

    private static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    private static List<Path> files(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }
}
