/*
 * Callbacks fired by TaskController, one per task button; doSend receives the selected target,
 * which may be null.
 */
package ch.insel.pacsol.gui.task;

import ch.insel.pacsol.domain.Target;

import java.util.EventListener;

public interface TaskListener extends EventListener {
	public void doGet();
	public void doSend(Target target);
	
	public void doDelete();
	public void doExport();
	public void doImport();
	public void doModify();
	public void doDicomize();
}
