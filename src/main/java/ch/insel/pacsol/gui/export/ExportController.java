/*
 * Handles the export dialog's three buttons through one listener. Browse fills the folder field
 * from a directory chooser. Export writes the entity given at construction below that folder
 * through the FileManager, which is fetched from the context at each export. Cancel, or an export
 * that succeeds, closes the enclosing window.
 */
package ch.insel.pacsol.gui.export;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileManager;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The controller for the export panel: Browse chooses the folder, Export writes the entity into it
 * and closes the window, Cancel closes it.
 */
public class ExportController implements ActionListener {
    protected ApplicationContext context;
    protected ExportPanel export;
    protected DicomEntity entity;

    public ExportController(ApplicationContext context, ExportPanel panel, DicomEntity entity) {
        this.context = context;
        this.export = panel;
        this.entity = entity;

        // All three buttons share this listener; actionPerformed tells them apart by the event
        // source.
        export.btnBrowse.addActionListener(this);
        export.btnExport.addActionListener(this);
        export.btnCancel.addActionListener(this);
    }

    /**
     * Picks the FileManager overload by the entity's runtime class, testing Patient, Study, Series
     * and Image in that order.
     */
    protected void export(Path path) throws FileException {
        FileManager fm = context.getFileManager();
        if (entity instanceof Patient) {
            fm.export((Patient) entity, path);
        } else if (entity instanceof Study) {
            fm.export((Study) entity, path);
        } else if (entity instanceof Series) {
            fm.export((Series) entity, path);
        } else if (entity instanceof Image) {
            fm.export((Image) entity, path);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();
        if (obj == export.btnBrowse) {
            JFileChooser chooser = new JFileChooser();
            // Restricts the chooser to folders, since the export writes a tree below the chosen
            // one.
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(export) == JFileChooser.APPROVE_OPTION) {
                export.txtFolder.setText(chooser.getSelectedFile().getPath());
            }
            // Returning here keeps the window open after browsing; a cancelled chooser leaves the
            // field's old text.
            return;
        }
        if (obj == export.btnExport) {
            try {
                export(Paths.get(export.txtFolder.getText()));
            } catch (FileException e) {
                // The return keeps the window open after a failure, so the user can pick another
                // folder and try again.
                JOptionPane.showMessageDialog(export, "Export failed: " + e.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Reached after a successful export and for Cancel; getWindowAncestor yields null when the
        // panel is not inside a window, and then nothing closes.
        Window window = SwingUtilities.getWindowAncestor(export);
        if (window != null) {
            window.dispose();
        }
    }
}
