/*
 * Opens a window holding a TargetPanel driven by a TargetController on the default application
 * context, for trying the target editor by hand; closing the window ends the program.
 */
package ch.insel.pacsol.test.gui;

import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.gui.target.TargetController;
import ch.insel.pacsol.gui.target.TargetPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Manual harness for TargetPanel, where the DICOM peers are entered into the database.
 */
public class TargetTest extends JFrame {

    public TargetTest() {
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        TargetPanel panel = new TargetPanel();
        new TargetController(new DefaultApplicationContext(), panel);
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
    }

    public static void main(String args[]) {
        // Builds and shows the frame on the Swing event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new TargetTest().setVisible(true);
            }
        });
    }
}
