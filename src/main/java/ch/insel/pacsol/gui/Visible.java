/*
 * Standalone window for watching how Swing reports events on a panel that is reordered inside a
 * JLayeredPane. Two panels of the same size overlap in the layered pane, and two buttons in the
 * bottom strip bring one or the other to the front. Every component, focus, hierarchy and ancestor
 * event that the second panel receives is printed to standard output, so the order of messages
 * shows what each reordering triggers. The constructor builds everything through initComponents,
 * and main installs Nimbus when it is available before it shows the frame on the event thread.
 */
package ch.insel.pacsol.gui;

import java.awt.event.HierarchyEvent;

/**
 * The only state is the components created in initComponents; the handlers below read and reorder
 * them.
 */
public class Visible extends javax.swing.JFrame {

    /**
     * Creates new form Visible
     */
    public Visible() {
        // All widgets and listeners exist once this returns, so every field is non-null by the
        // time any handler runs.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created first, so the listener and layout code that follows can refer
        // to any of them.
        jLayeredPane1 = new javax.swing.JLayeredPane();
        jPanel1 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jCheckBox1 = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();

        // Closing this frame ends the whole JVM, matching its start as a standalone program from
        // main.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jButton1.setText("jButton1");

        // jPanel1 keeps jButton1 near its bottom-right corner.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The leading gap is at least 376 px and can grow without bound, so it absorbs extra width
        // and the button stays 62 px from the right edge however wide the panel gets.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(376, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addGap(62, 62, 62))
        );
        // The same scheme applies vertically: at least 221 px of stretchable space above the
        // button and a fixed 79 px below it.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(221, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addGap(79, 79, 79))
        );

        // JLayeredPane has no layout manager by default, so each child needs explicit bounds;
        // without them the panel would have zero size and never show.
        jPanel1.setBounds(0, 0, 510, 330);
        // Both panels share DEFAULT_LAYER, so only their order within that layer decides which is
        // on top, and moveToFront changes that order.
        jLayeredPane1.add(jPanel1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Each listener on jPanel2 forwards to a handler that logs the event, so the console shows
        // which notifications a front/back swap produces.
        jPanel2.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                jPanel2ComponentShown(evt);
            }
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                jPanel2ComponentHidden(evt);
            }
        });
        jPanel2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jPanel2FocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                jPanel2FocusLost(evt);
            }
        });
        // Hierarchy events carry a bit mask of what changed; jPanel2HierarchyChanged decodes it.
        jPanel2.addHierarchyListener(new java.awt.event.HierarchyListener() {
            public void hierarchyChanged(java.awt.event.HierarchyEvent evt) {
                jPanel2HierarchyChanged(evt);
            }
        });
        // Ancestor events report jPanel2's ancestors being added, removed or moved.
        jPanel2.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
                jPanel2AncestorAdded(evt);
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
                jPanel2AncestorRemoved(evt);
            }
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
                jPanel2AncestorMoved(evt);
            }
        });

        jCheckBox1.setText("jCheckBox1");
        jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        // jPanel2 centres jCheckBox1 with equal stretchable gaps on both sides.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The outer gap, which runs from 0 to 510 and more, gives the panel a preferred width of
        // 510; inside it, two 201 px gaps that grow equally keep the checkbox centred
        // horizontally.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 510, Short.MAX_VALUE)
            .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(0, 201, Short.MAX_VALUE)
                    .addComponent(jCheckBox1)
                    .addGap(0, 201, Short.MAX_VALUE)))
        );
        // Vertically the preferred height is 330, and two 153 px gaps centre the checkbox.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 330, Short.MAX_VALUE)
            .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(0, 153, Short.MAX_VALUE)
                    .addComponent(jCheckBox1)
                    .addGap(0, 153, Short.MAX_VALUE)))
        );

        // This is the same rectangle as jPanel1, so the two panels occupy exactly the same area of
        // the layered pane.
        jPanel2.setBounds(0, 0, 510, 330);
        jLayeredPane1.add(jPanel2, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The layered pane fills the centre of the frame, and the button strip is added to the
        // south below it.
        // Without layout, the layered pane has no preferred size of its own: the panels' area.
        jLayeredPane1.setPreferredSize(new java.awt.Dimension(510, 330));
        getContentPane().add(jLayeredPane1, java.awt.BorderLayout.CENTER);

        jButton2.setText("jButton2");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("jButton3");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        // jPanel3 places jButton2 and jButton3 side by side at its right edge.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // A stretchable gap of at least 319 px pushes both buttons right. The look-and-feel's
        // unrelated spacing separates the two buttons, and 34 px remain to the right edge.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(319, Short.MAX_VALUE)
                .addComponent(jButton2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton3)
                .addGap(34, 34, 34))
        );
        // The buttons line up on their text baseline, with 32 px above them and a gap of at least
        // 38 px below.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(32, 32, 32)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton2)
                    .addComponent(jButton3))
                .addContainerGap(38, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

        // pack sizes the frame from its children's preferred sizes, so it must run after every
        // component is added.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Toggling the checkbox changes only its own selected state; nothing else reacts.
     */
    private void jCheckBox1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
    }//GEN-LAST:event_jCheckBox1ActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // Raises jPanel1 to the top of DEFAULT_LAYER, above jPanel2; any events this produces for
        // jPanel2 show up in the log.
        jLayeredPane1.moveToFront(jPanel1);
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        // Raises jPanel2 above jPanel1 within the same layer.
        jLayeredPane1.moveToFront(jPanel2);
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * These focus messages appear only when jPanel2 itself gains or loses keyboard focus.
     */
    private void jPanel2FocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jPanel2FocusGained
        System.out.println("focus gained");
    }//GEN-LAST:event_jPanel2FocusGained

    private void jPanel2FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jPanel2FocusLost
        System.out.println("focus lost");
    }//GEN-LAST:event_jPanel2FocusLost

    private void jPanel2AncestorAdded(javax.swing.event.AncestorEvent evt) {//GEN-FIRST:event_jPanel2AncestorAdded
        System.out.println("ancestor added");
    }//GEN-LAST:event_jPanel2AncestorAdded

    /**
     * Ancestor moves are received but print nothing.
     */
    private void jPanel2AncestorMoved(javax.swing.event.AncestorEvent evt) {//GEN-FIRST:event_jPanel2AncestorMoved

    }//GEN-LAST:event_jPanel2AncestorMoved

    private void jPanel2AncestorRemoved(javax.swing.event.AncestorEvent evt) {//GEN-FIRST:event_jPanel2AncestorRemoved
        System.out.println("ancestor removed");
    }//GEN-LAST:event_jPanel2AncestorRemoved

    /**
     * Component shown and hidden events follow changes to jPanel2's own visible flag.
     */
    private void jPanel2ComponentHidden(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_jPanel2ComponentHidden
        System.out.println("component hidden");
    }//GEN-LAST:event_jPanel2ComponentHidden

    private void jPanel2ComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_jPanel2ComponentShown
        System.out.println("component shown");
    }//GEN-LAST:event_jPanel2ComponentShown

    private void jPanel2HierarchyChanged(java.awt.event.HierarchyEvent evt) {//GEN-FIRST:event_jPanel2HierarchyChanged
        // Prints the raw flag mask, then one word for each bit that is set. For example, a mask of
        // 6 is DISPLAYABILITY_CHANGED (2) plus SHOWING_CHANGED (4), so it prints "show" and
        // "disp".
        System.out.println("hierarchy changed " + evt.getChangeFlags());

        if ((evt.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
            System.out.println("show");
        if ((evt.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0)
            System.out.println("disp");
        // These five name event IDs, not change flags, so they are compared with the event's ID.
        if (evt.getID() == HierarchyEvent.ANCESTOR_MOVED)
            System.out.println("moved");
        if (evt.getID() == HierarchyEvent.ANCESTOR_RESIZED)
            System.out.println("resized");
        if (evt.getID() == HierarchyEvent.HIERARCHY_CHANGED)
            System.out.println("hierarchy");
        if (evt.getID() == HierarchyEvent.HIERARCHY_FIRST)
            System.out.println("hierarchy first");
        if (evt.getID() == HierarchyEvent.HIERARCHY_LAST)
            System.out.println("hierarchy last");
        // PARENT_CHANGED (1) is set when jPanel2 is added to or removed from a container.
        if ((evt.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
            System.out.println("parent");
    }//GEN-LAST:event_jPanel2HierarchyChanged

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        // <editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /*
         * If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Scans the installed look-and-feels for one named Nimbus and stops at the first
            // match; if none matches, the default stays in place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is logged at SEVERE, and the program carries on with whatever
            // look-and-feel is already active.
            java.util.logging.Logger.getLogger(Visible.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Visible.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Visible.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Visible.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        // </editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // Swing components are meant to be created on the event dispatch thread, so the frame
            // is built inside invokeLater and not on the main thread.
            public void run() {
                new Visible().setVisible(true);
            }
        });
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JCheckBox jCheckBox1;
    /**
     * Holds jPanel1 and jPanel2 stacked; the two buttons reorder them through it.
     */
    private javax.swing.JLayeredPane jLayeredPane1;
    private javax.swing.JPanel jPanel1;
    /**
     * The observed panel; all the logging listeners are attached to it.
     */
    private javax.swing.JPanel jPanel2;
    /**
     * The bottom strip that holds the two reorder buttons.
     */
    private javax.swing.JPanel jPanel3;
    // End of variables declaration//GEN-END:variables
}
