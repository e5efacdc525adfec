/*
 * Holds the main window's three subpanels in a BorderLayout: search along the top, task on the
 * left and data filling the center; MainController reads these fields to build its subcontrollers.
 */
package ch.insel.pacsol.gui.main;

import ch.insel.pacsol.gui.data.DataPanel;
import ch.insel.pacsol.gui.search.SearchPanel;
import ch.insel.pacsol.gui.task.TaskPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MainPanel extends JPanel
{

    protected SearchPanel search;
    protected TaskPanel task;
    protected DataPanel data;

    public MainPanel()
    {
        // The layout must be set before adding, since the constraints passed to add only take
        // effect with a BorderLayout.
        initComponents();

        search = new SearchPanel();
        task = new TaskPanel();
        data = new DataPanel();
        add(search, BorderLayout.NORTH);
        add(task, BorderLayout.WEST);
        add(data, BorderLayout.CENTER);
    }

    private void initComponents()
    {
        setLayout(new BorderLayout());
    }

}
