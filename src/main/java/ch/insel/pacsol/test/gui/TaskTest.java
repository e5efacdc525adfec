/*
 * Opens a window around a TaskPanel whose TaskController runs over a fresh
 * DefaultApplicationContext, and prints the name of each task action the controller reports. A
 * TaskListenerImpl is registered on the controller before the panel is placed in the frame. main
 * sets the look and feel and then builds the frame on the event dispatch thread.
 */
package ch.insel.pacsol.test.gui;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.gui.task.TaskController;
import ch.insel.pacsol.gui.task.TaskListener;
import ch.insel.pacsol.gui.task.TaskPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class TaskTest extends JFrame {

    public TaskTest() {
        initComponents();
        TaskPanel panel = new TaskPanel();
        ApplicationContext context = new DefaultApplicationContext();
        TaskController controller = new TaskController(context, panel);
        // Registration happens before the frame becomes visible, so every action triggered from
        // the panel reaches the listener.
        controller.addTaskListener(new TaskListenerImpl());
        getContentPane().add(panel, BorderLayout.CENTER);
        // Packing after the panel is added sizes the frame to it; the earlier pack in
        // initComponents saw an empty content pane.
        pack();
    }

    private void initComponents() {

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            // The first installed look and feel named Nimbus wins; failures below are logged at
            // SEVERE and skipped.
            for (UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(TaskTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(TaskTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(TaskTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(TaskTest.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // Runs on the event dispatch thread, where Swing components are to be created.
            public void run() {
                new TaskTest().setVisible(true);
            }
        });
    }

    /**
     * Each callback writes one line naming its action. doSend also appends the target's toString,
     * being the only action that carries an argument.
     */
    class TaskListenerImpl implements TaskListener {

        @Override
        public void doGet() {
            System.out.println("Get");
        }

        @Override
        public void doSend(Target target) {
            System.out.println("Send " + target);
        }

        @Override
        public void doDelete() {
            System.out.println("Delete");
        }

        @Override
        public void doExport() {
            System.out.println("Export");
        }

        @Override
        public void doImport() {
            System.out.println("Import");
        }

        @Override
        public void doModify() {
            System.out.println("Modify");
        }

        @Override
        public void doDicomize() {
            System.out.println("Dicomize");
        }
    }
}
