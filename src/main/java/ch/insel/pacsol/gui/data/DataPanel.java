/*
 * Shows a Table, made with its no-argument constructor, inside a scroll pane that fills the panel;
 * subclasses reach the table through the protected field.
 */
package ch.insel.pacsol.gui.data;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DataPanel extends JPanel {

    protected Table table;

    public DataPanel() {
        initComponents();
        table = new Table();
        scrTable.setViewportView(table);
    }

    private void initComponents() {
        scrTable = new JScrollPane();
        setLayout(new BorderLayout());
        add(scrTable, BorderLayout.CENTER);
    }

    private JScrollPane scrTable;
}
