/*
 * Wires the target list, the upsert button and the item form of a TargetPanel to the database
 * through the DbManager taken from the application context. Selecting a list entry copies that
 * Target into the form fields. Every edit of a form field rebuilds a Target and enables upsert
 * only when it validates. Upsert and delete write to the database first, then mirror the change in
 * the list model and clear the form. A DbException instead shows an error dialog and leaves list
 * and form unchanged.
 */
package ch.insel.pacsol.gui.target;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.gui.model.TargetListModel;
import ch.insel.pacsol.gui.model.TargetListRenderer;
import ch.insel.pacsol.util.Coercer;
import ch.insel.pacsol.util.Constants;
import ch.insel.pacsol.util.Converter;
import ch.insel.pacsol.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance listens to the buttons, the form-field documents and the list selection, and hands
 * each event to one of the item* methods.
 */
public class TargetController implements ActionListener, DocumentListener, ListSelectionListener {

    private ApplicationContext context;

    private TargetListPanel list;
    private TargetUpsertPanel upsert;
    private TargetItemPanel item;

    /**
     * The casts rely on TargetPanel creating its three sub-panels as these concrete types; init
     * sets up and loads the list before connect registers this controller as listener.
     */
    public TargetController(ApplicationContext context, TargetPanel panel) {
        this.context = context;

        list = (TargetListPanel) panel.pnlTargetList;
        upsert = (TargetUpsertPanel) panel.pnlTargetUpsert;
        item =(TargetItemPanel) panel.pnlTargetItem;

        init();
        connect();
    }

    private void init() {
        // The prototype value fixes the cell size, so the list need not measure every Target for
        // layout.
        list.lstTarget.setModel(new TargetListModel());
        list.lstTarget.setPrototypeCellValue(Constants.PROTOTYPE_VALUE);
        list.lstTarget.setCellRenderer(new TargetListRenderer());

        // Delete and upsert start disabled; a selection enables both, and a valid form enables
        // upsert.
        list.btnDelete.setEnabled(false);

        upsert.btnUpsert.setEnabled(false);

        item.btnClear.setEnabled(true);

        itemInit();
    }

    private void connect() {
        // Every insert or removal in any of the seven form fields, typed or set by code, calls
        // itemChange, so the upsert button follows validity after each change.
        list.lstTarget
                .addListSelectionListener(this);
        list.btnDelete.addActionListener(this);
        upsert.btnUpsert.addActionListener(this);
        item.btnClear.addActionListener(this);
        item.txtName.getDocument()
                .addDocumentListener(this);
        item.txtAet.getDocument()
                .addDocumentListener(this);
        item.txtIp1.getDocument()
                .addDocumentListener(this);
        item.txtIp2.getDocument()
                .addDocumentListener(this);
        item.txtIp3.getDocument()
                .addDocumentListener(this);
        item.txtIp4.getDocument()
                .addDocumentListener(this);
        item.txtPort.getDocument()
                .addDocumentListener(this);
    }

    /**
     * Opens and closes a connection per call; if save throws, the connection is closed and the
     * exception goes to the caller.
     */
    public void dbUpsert(Target target) throws DbException {
        DbManager dm = context.getDbManager();
        try {
            dm.openConnection();
            dm.save(target);
        } finally {
            dm.closeConnection();
        }
    }

    public void dbDelete(Target target) throws DbException {
        DbManager dm = context.getDbManager();
        try {
            dm.openConnection();
            dm.delete(target);
        } finally {
            dm.closeConnection();
        }
    }

    /**
     * The list is returned before the finally block closes the connection.
     */
    public List<Target> dbList() throws DbException {
        DbManager dm = context.getDbManager();
        try {
            dm.openConnection();
            return dm.listTargets();
        } finally {
            dm.closeConnection();
        }
    }

    /**
     * Fills the list model from the database; on DbException the list stays as it was, possibly
     * partly filled, and the error is shown.
     */
    protected void itemInit() {
        TargetListModel model = (TargetListModel) list.lstTarget.getModel();
        try {
            List<Target> targets = dbList();
            // New targets are appended after any existing elements without clearing first, so a
            // second call would add each target again.
            model.ensureCapacity(targets.size());
            for (Target target : targets) {
                model.addElement(target);
            }
        } catch (DbException e) {
            JOptionPane.showMessageDialog(list, "Loading the targets failed: " + e.getMessage(), "Target", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void itemClear() {

        // clearSelection fires valueChanged, but itemSelect then finds no selected value and does
        // nothing.
        list.lstTarget.clearSelection();

        item.txtName.setText("");
        item.txtAet.setText("");
        item.txtIp1.setText("");
        item.txtIp2.setText("");
        item.txtIp3.setText("");
        item.txtIp4.setText("");
        item.txtPort.setText("");

        // Each setText above fires itemChange, which may enable upsert, so both buttons are
        // disabled only after all fields are empty.
        list.btnDelete.setEnabled(false);
        upsert.btnUpsert.setEnabled(false);
    }

    protected void itemSelect() {
        Target target = (Target) list.lstTarget.getSelectedValue();
        if (target != null) {
            // setTarget fires itemChange for each field; the buttons are enabled after it, so a
            // selected Target allows upsert and delete whatever validate returns.
            setTarget(target);

            list.btnDelete.setEnabled(true);
            upsert.btnUpsert.setEnabled(true);
        }
    }

    /**
     * Builds a Target from the current field texts; the result of validate alone decides whether
     * upsert is enabled.
     */
    protected void itemChange() {
        Target target = getTarget();
        boolean valid = target.validate();

        upsert.btnUpsert.setEnabled(valid);
    }

    protected void itemUpsert() {
        Target target = getTarget();
        TargetListModel model = (TargetListModel) list.lstTarget.getModel();
        boolean exists = false;
        try {
            dbUpsert(target);

            // The name field is the uid: a saved Target replaces the list entry with an equal uid,
            // or else it is appended. Example: with entries A and B, saving B replaces index 1,
            // and saving C appends it at index 2.
            for (int i = 0; i < model.getSize(); i++) {
                Target other = model.getElementAt(i);
                exists = target.getUid().equals(other.getUid());
                if (exists) {
                    model.setElementAt(target, i);
                    break;
                }
            }

            if (!exists) {
                model.addElement(target);
            }

            // Clearing runs only after a successful save, so the input stays in the form when
            // saving fails.
            itemClear();
        } catch (DbException e) {
            JOptionPane.showMessageDialog(list, "Saving the target failed: " + e.getMessage(), "Target", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void itemDelete() {
        // With no selection the index is -1 and nothing is deleted.
        int index = list.lstTarget.getSelectedIndex();
        if (index < 0) {
            return;
        }
        TargetListModel model = (TargetListModel) list.lstTarget.getModel();
        Target target = model.get(index);

        try {
            // The database delete runs first; the model entry is removed only if it succeeds.
            dbDelete(target);

            if (index >= 0) {
                model.remove(index);
                list.btnDelete.setEnabled(!model.isEmpty());
            }

            itemClear();
        } catch (DbException ex) {
            JOptionPane.showMessageDialog(list, "Deleting the target failed: " + ex.getMessage(), "Target", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Creates a new Target on each call: the name text becomes the uid, the four octet texts go to
     * Text.join with a dot separator, and the port text is passed through Coercer.integer.
     */
    public Target getTarget() {
        String uid = item.txtName.getText();
        String aet = item.txtAet.getText();
        String ip = Text.join(".",
                item.txtIp1.getText(),
                item.txtIp2.getText(),
                item.txtIp3.getText(),
                item.txtIp4.getText());
        Integer port = Coercer.integer(item.txtPort.getText());

        Target target = new Target();
        target.setUid(uid);
        target.setAet(aet);
        target.setIp(ip);
        target.setPort(port);

        return target;
    }

    /**
     * Expects Converter.ip to return at least four octets and the port to be non-null, since each
     * is dereferenced with toString.
     */
    public void setTarget(Target target) {
        Integer[] octets = Converter.ip(target.getIp());

        item.txtName.setText(target.getUid());
        item.txtAet.setText(target.getAet());
        item.txtIp1.setText(octets[0].toString());
        item.txtIp2.setText(octets[1].toString());
        item.txtIp3.setText(octets[2].toString());
        item.txtIp4.setText(octets[3].toString());
        item.txtPort.setText(target.getPort().toString());
    }

    /**
     * Sources are compared by identity with the three buttons this controller registered on.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == list.btnDelete) {
            itemDelete();
        }

        if (event.getSource() == upsert.btnUpsert) {
            itemUpsert();
        }

        if (event.getSource() == item.btnClear) {
            itemClear();
        }
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        itemChange();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        itemChange();
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        itemChange();
    }

    /**
     * Skips the events fired while a selection is still changing, so itemSelect runs once per
     * settled selection.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
            itemSelect();
        }
    }

}
