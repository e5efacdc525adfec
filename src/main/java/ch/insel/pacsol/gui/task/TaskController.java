/*
 * Connects the task panel's buttons to registered TaskListener objects and enables the buttons
 * according to the current selection. The constructor registers one shared Handler on all seven
 * buttons and fills the location combo box from the database targets. A click reaches Handler,
 * which maps the source button to a Task value and calls fireTaskEvent, which calls the matching
 * do method on each listener. Callers invoke setState whenever the selection changes.
 */
package ch.insel.pacsol.gui.task;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.gui.Selection;
import ch.insel.pacsol.gui.model.TargetComboBoxModel;
import ch.insel.pacsol.gui.model.TargetListRenderer;
import ch.insel.pacsol.util.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;

/**
 * The controller for the task panel.
 *
 */
public class TaskController {
	protected ApplicationContext context;
	protected TaskPanel task;
	protected List<TaskListener> listeners;
	
    public TaskController(ApplicationContext context, TaskPanel panel) {
    	this.context = context;
    	this.task = panel;
    	
    	listeners = new ArrayList<TaskListener>();
    	
    	init();
        locationInit();
    }

    private void init() {
    	Handler handler = new Handler();
    	task.btnGet.addActionListener(handler);
    	task.btnSend.addActionListener(handler);
    	
    	task.btnDelete.addActionListener(handler);
    	task.btnExport.addActionListener(handler);
    	task.btnImport.addActionListener(handler);
    	task.btnModify.addActionListener(handler);
    	task.btnDicomize.addActionListener(handler);
    }

    /**
     * Opens and closes its own connection for each call. If listTargets throws, the connection is
     * closed and the DbException reaches the caller.
     */
    public List<Target> dbList() throws DbException {
		DbManager dm = this.context.getDbManager();
		try {
			dm.openConnection();
			return dm.listTargets();
		} finally {
			dm.closeConnection();
		}
    }

    private void locationInit() {
		try {
			// Targets are loaded once, at construction; nothing in this class reloads the combo
			// box later.
			List<Target> targets = dbList();
			Target local = new Target(Constants.LOCALHOST, Constants.LOCALHOST, Constants.LOCALHOST, 0);
			// Removes the first element equal to a Target built from the LOCALHOST constants and
			// 0, keeping that entry out of the send choices; equality is decided by Target.
			targets.remove(local);
	        ComboBoxModel<Target> modelTarget= new TargetComboBoxModel(targets);
	     	task.cmbLocation.setModel(modelTarget);
	     	task.cmbLocation.setRenderer(new TargetListRenderer());
		} catch (DbException e) {
			// On a database failure an error dialog is shown and the combo box keeps its initial
			// empty model.
			JOptionPane.showMessageDialog(task, "Loading the targets failed: " + e.getMessage(), "Task", JOptionPane.ERROR_MESSAGE);
		}
    }
    
    /**
     * Disables all eight controls first, then enables only those for the given state: NONE allows
     * Import only, LOCAL allows the location box, Send and all five file operations, REMOTE allows
     * Get only, and any other value leaves everything disabled.
     */
    public void setState(Selection state) {
		task.btnGet.setEnabled(false);
		task.cmbLocation.setEnabled(false);
		task.btnSend.setEnabled(false);
		task.btnDelete.setEnabled(false);
		task.btnExport.setEnabled(false);
		task.btnImport.setEnabled(false);
		task.btnModify.setEnabled(false);
		task.btnDicomize.setEnabled(false);
    	
    	switch (state) {
    	case NONE:
    		task.btnImport.setEnabled(true);
    		break;
    	case LOCAL:
    		task.cmbLocation.setEnabled(true);
    		task.btnSend.setEnabled(true);
    		
    		task.btnDelete.setEnabled(true);
    		task.btnExport.setEnabled(true);
    		task.btnImport.setEnabled(true);
    		task.btnModify.setEnabled(true);
    		task.btnDicomize.setEnabled(true);
    		break;
    	case REMOTE:
    		task.btnGet.setEnabled(true);
    		break;
    	default:
    		break;			
    	}
    }

    /**
     * Returns null when the combo box has no selection (index -1), for example when the target
     * list loaded empty or failed to load.
     */
    public Target getTarget() {
    	Target target = null;
    	if (task.cmbLocation.getSelectedIndex() >= 0)
        	target = (Target)task.cmbLocation.getSelectedItem();

        return target;
    }
    
    public void addTaskListener(TaskListener listener) {
    	listeners.add(listener);
    }
    
    public void removeTaskListener(TaskListener listener) {
    	listeners.remove(listener);
    }
    
    /**
     * Listeners are called in the order they were added, and with none registered a click does
     * nothing. For SEND the target is read once per listener and may be null.
     */
    void fireTaskEvent(Task task) {
    	for (TaskListener listener : listeners) {
    		switch(task) {
    		case GET:
    			listener.doGet();
    			break;
    		case SEND:
    			Target target = getTarget();
    			listener.doSend(target);
    			break;
    		case DELETE:
    			listener.doDelete();
    			break;
    		case EXPORT:
    			listener.doExport();
    			break;
    		case IMPORT:
    			listener.doImport();
    			break;
    		case MODIFY:
    			listener.doModify();
    			break;
    		case DICOMIZE:
    			listener.doDicomize();
    			break;
    		}
    	}
    }
    
    class Handler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
    		Object obj = event.getSource();

    		// Sources are compared by identity with the button instances that TaskPanel copied
    		// from its sub-panels, the same ones init registered this handler on.
    		if (obj == task.btnGet) {
    			fireTaskEvent(Task.GET);
    		}

    		if (obj == task.btnSend) {
    			fireTaskEvent(Task.SEND);
    		}

    		if (obj == task.btnDelete) {
    			fireTaskEvent(Task.DELETE);
    		}

    		if (obj == task.btnExport) {
    			fireTaskEvent(Task.EXPORT);
    		}

    		if (obj == task.btnImport) {
    			fireTaskEvent(Task.IMPORT);
    		}

    		if (obj == task.btnModify) {
    			fireTaskEvent(Task.MODIFY);
    		}

    		if (obj == task.btnDicomize) {
    			fireTaskEvent(Task.DICOMIZE);
    		}
		}
    }
    
    enum Task {GET, SEND, DELETE, EXPORT, IMPORT, MODIFY, DICOMIZE};
}
