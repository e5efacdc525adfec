package ch.insel.pacsol.gui.target;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.insel.pacsol.Fixture;
import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.data.db.DatabaseFactory;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.domain.Target;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.nio.file.Path;
import java.sql.Connection;

import javax.swing.JList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The target window as TargetTest builds it, headless. */
class TargetControllerTest {

    @TempDir
    Path dir;
    DefaultApplicationContext context;
    TargetPanel panel;
    TargetItemPanel item;

    @BeforeEach
    void setUp() {
        context = Fixture.context(dir);
        panel = open();
        item = (TargetItemPanel) panel.pnlTargetItem;
    }

    private TargetPanel open() {
        TargetPanel p = new TargetPanel();
        new TargetController(context, p);
        return p;
    }

    private void type(String name, String aet, String ip, String port) {
        String[] octets = ip.split("\\.", -1);
        item.txtName.setText(name);
        item.txtAet.setText(aet);
        item.txtIp1.setText(octets[0]);
        item.txtIp2.setText(octets[1]);
        item.txtIp3.setText(octets[2]);
        item.txtIp4.setText(octets[3]);
        item.txtPort.setText(port);
    }

    private JList<?> list(TargetPanel p) {
        return ((TargetListPanel) p.pnlTargetList).lstTarget;
    }

    private Target stored(String uid) throws Exception {
        DbManager dm = context.getDbManager();
        dm.openConnection();
        Target target = dm.getTarget(uid);
        dm.closeConnection();
        return target;
    }

    @Test
    void upsertStoresAndListsTheTargetAndDeleteRemovesIt() throws Exception {
        TargetUpsertPanel upsert = (TargetUpsertPanel) panel.pnlTargetUpsert;
        assertFalse(upsert.btnUpsert.isEnabled());

        type("TEST1", "TEST1", "127.0.0.1", "11112");
        assertTrue(upsert.btnUpsert.isEnabled());
        upsert.btnUpsert.doClick();
        assertEquals(Fixture.PACS.toString(), stored("TEST1").toString());
        assertEquals(1, list(panel).getModel().getSize());
        assertEquals("", item.txtName.getText());

        // a new window lists it from the database; editing it replaces the row
        panel = open();
        item = (TargetItemPanel) panel.pnlTargetItem;
        upsert = (TargetUpsertPanel) panel.pnlTargetUpsert;
        TargetListPanel targets = (TargetListPanel) panel.pnlTargetList;
        list(panel).setSelectedIndex(0);
        assertEquals("11112", item.txtPort.getText());
        item.txtPort.setText("11113");
        upsert.btnUpsert.doClick();
        assertEquals(1, list(panel).getModel().getSize());
        assertEquals(11113, stored("TEST1").getPort());

        list(panel).setSelectedIndex(0);
        assertTrue(targets.btnDelete.isEnabled());
        targets.btnDelete.doClick();
        assertEquals(0, list(panel).getModel().getSize());
        assertNull(stored("TEST1"));
    }

    /** Headless, the error dialog shows as the HeadlessException that JOptionPane throws. */
    @Test
    void databaseFailuresAreShownToTheUser() throws Exception {
        assumeTrue(GraphicsEnvironment.isHeadless());
        type("TEST1", "TEST1", "127.0.0.1", "11112");
        ((TargetUpsertPanel) panel.pnlTargetUpsert).btnUpsert.doClick();
        panel = open();
        list(panel).setSelectedIndex(0);
        try (Connection connection = DatabaseFactory.getInstance().createConnection()) {
            connection.createStatement().execute("DROP TABLE target");
        }
        assertThrows(HeadlessException.class, ((TargetListPanel) panel.pnlTargetList).btnDelete::doClick);
        assertThrows(HeadlessException.class, ((TargetUpsertPanel) panel.pnlTargetUpsert).btnUpsert::doClick);
        assertThrows(HeadlessException.class, this::open);
    }

    @Test
    void invalidOrIncompleteFormKeepsUpsertDisabled() {
        TargetUpsertPanel upsert = (TargetUpsertPanel) panel.pnlTargetUpsert;
        // the filter refuses the port, so the field stays empty
        type("TEST1", "TEST1", "127.0.0.1", "70000");
        assertEquals("", item.txtPort.getText());
        assertFalse(upsert.btnUpsert.isEnabled());
        item.txtPort.setText("11112");
        assertTrue(upsert.btnUpsert.isEnabled());

        item.txtAet.setText("");
        assertFalse(upsert.btnUpsert.isEnabled());
        item.txtAet.setText("TEST1");
        assertTrue(upsert.btnUpsert.isEnabled());

        item.btnClear.doClick();
        assertEquals("", item.txtName.getText());
        assertFalse(upsert.btnUpsert.isEnabled());
    }
}
