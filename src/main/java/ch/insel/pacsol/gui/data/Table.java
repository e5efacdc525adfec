/*
 * JXTreeTable subclass that adds only a constructor taking an AbstractTableModel.
 */
package ch.insel.pacsol.gui.data;

import org.jdesktop.swingx.JXTreeTable;

public class Table extends JXTreeTable {

    public Table() {
    }

    public Table(AbstractTableModel treeModel) {
        super(treeModel);
    }
}
