/*
 * Opens a window around a MainPanel driven by a MainController over a fresh
 * DefaultApplicationContext, with no data loaded up front. An anonymous DataListener registered on
 * the controller prints every single or double click on a patient, study, series or image to
 * standard output. main chooses the look and feel first, then creates and shows the frame on the
 * event dispatch thread.
 */
package ch.insel.pacsol.test.gui;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.gui.data.DataListener;
import ch.insel.pacsol.gui.main.MainController;
import ch.insel.pacsol.gui.main.MainPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class MainTest extends JFrame {

    /**
     * Creates new form MainTest
     */
    public MainTest() {
        initComponents();

        MainPanel panel = new MainPanel();
        ApplicationContext context = new DefaultApplicationContext();
        MainController controller = new MainController(context, panel);

        getContentPane().add(panel, BorderLayout.CENTER);

        // Each callback prints a prefix naming the click kind followed by the object's toString.
        // Nothing is changed, so this only traces the events the controller forwards.
        DataListener listener = new DataListener() {

            @Override
            public void singleClicked(Patient patient) {
                System.out.println("single: " + patient);
            }

            @Override
            public void singleClicked(Study study) {
                System.out.println("single: " + study);
            }

            @Override
            public void singleClicked(Series series) {
                System.out.println("single: " + series);
            }

            @Override
            public void singleClicked(Image image) {
                System.out.println("single: " + image);
            }

            @Override
            public void doubleClicked(Patient patient) {
                System.out.println("double: " + patient);
            }

            @Override
            public void doubleClicked(Study study) {
                System.out.println("double: " + study);
            }

            @Override
            public void doubleClicked(Series series) {
                System.out.println("double: " + series);
            }

            @Override
            public void doubleClicked(Image image) {
                System.out.println("double: " + image);
            }
        };

        // The listener is registered before main makes the frame visible, so no click from the
        // panel can arrive unheard.
        controller.addDataListener(listener);
        // This pack sizes the frame to the panel; the one in initComponents ran while the content
        // pane was still empty.
        pack();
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
            // Nimbus is applied only if it is installed; otherwise the current default remains.
            for (UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each of the four possible failures is logged at SEVERE and then ignored, so startup
            // continues with whatever look and feel is active.
            java.util.logging.Logger.getLogger(MainTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MainTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MainTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MainTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainTest().setVisible(true);
            }
        });
    }
}
