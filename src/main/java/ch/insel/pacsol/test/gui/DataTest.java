/*
 * Opens a window with a DataPanel filled with studies read from a fixed test directory, and prints
 * every single or double click on a patient, study, series or image. The constructor wires a
 * DataController between a fresh DefaultApplicationContext and the panel. It then loads the
 * directory into the context, searches the context's database manager for studies and passes them
 * to the controller. main sets the look and feel before the frame is built on the event dispatch
 * thread.
 */
package ch.insel.pacsol.test.gui;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.gui.data.DataController;
import ch.insel.pacsol.gui.data.DataListener;
import ch.insel.pacsol.gui.data.DataPanel;
import ch.insel.pacsol.util.Constants;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class DataTest extends JFrame {

    public DataTest() {
        try {
            initComponents();
            DataPanel panel = new DataPanel();
            ApplicationContext context = new DefaultApplicationContext();
            DataController controller = new DataController(context, panel);
            controller.addDataListener(new SelectionListenerImpl());
            getContentPane().add(panel, BorderLayout.CENTER);
            context.loadDirectory(Paths.get(Constants.TEST_INPUT));
            context.getDbManager().searchForPatients(new Query());
            List<Study> studies = context.getDbManager().searchForStudies(new Query());
            // The studies are handed over after the panel is already in the frame, and the pack
            // that follows sizes the frame to the filled panel.
            controller.setStudyData(studies);
            pack();
        } catch (DbException | IOException ex) {
            // A load or search failure only prints the trace. The pack on the success path is then
            // skipped, so the frame keeps the size from initComponents, whose pack ran before the
            // panel was added.
            ex.printStackTrace();
        }
    }

    private void initComponents() {
        // Closing this window ends the program.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            // Applies the first installed look and feel named Nimbus; when none is installed the
            // default stays.
            for (UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure to switch the look and feel is logged at SEVERE and ignored, so the
            // window still opens.
            java.util.logging.Logger.getLogger(DataTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(DataTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(DataTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(DataTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new DataTest().setVisible(true);
            }
        });
    }

    /**
     * Writes each click kind and the clicked object's toString to standard output, tracing what
     * the controller reports.
     */
    class SelectionListenerImpl implements DataListener {

        @Override
        public void singleClicked(Patient patient) {
            System.out.println("single click " + patient);
        }

        @Override
        public void singleClicked(Study study) {
            System.out.println("single click " + study);
        }

        @Override
        public void singleClicked(Series series) {
            System.out.println("single click " + series);
        }

        @Override
        public void singleClicked(Image image) {
            System.out.println("single click " + image);
        }

        @Override
        public void doubleClicked(Patient patient) {
            System.out.println("double click " + patient);
        }

        @Override
        public void doubleClicked(Study study) {
            System.out.println("double click " + study);
        }

        @Override
        public void doubleClicked(Series series) {
            System.out.println("double click " + series);
        }

        @Override
        public void doubleClicked(Image image) {
            System.out.println("double click " + image);
        }
    }
}
