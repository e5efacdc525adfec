/*
 * Wires the main window: search results go into the data controller, clicks on data entities set
 * the task buttons' selection state, and task button actions start background workers on the
 * selected entity. One Handler serves both search and task events, and a SelectionHandler follows
 * clicks. Get, send and delete each run in their own SwingWorker, whose callback runs after the
 * work ends. Delete removes the entity from the data view only when the worker reports success.
 */
package ch.insel.pacsol.gui.main;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.entity.Remotable;
import ch.insel.pacsol.gui.Callback;
import ch.insel.pacsol.gui.Selection;
import ch.insel.pacsol.gui.data.DataAdapter;
import ch.insel.pacsol.gui.data.DataController;
import ch.insel.pacsol.gui.data.DataDecorator;
import ch.insel.pacsol.gui.data.DataListener;
import ch.insel.pacsol.gui.data.WithRemoteData;
import ch.insel.pacsol.gui.data.WithoutRemoteData;
import ch.insel.pacsol.gui.export.ExportController;
import ch.insel.pacsol.gui.export.ExportPanel;
import ch.insel.pacsol.gui.search.SearchController;
import ch.insel.pacsol.gui.search.SearchListener;
import ch.insel.pacsol.gui.task.TaskController;
import ch.insel.pacsol.gui.task.TaskListener;
import ch.insel.pacsol.service.dcm.DcmHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class MainController
{

    private ApplicationContext context;
    protected MainPanel main;

    protected SearchController search;
    protected TaskController task;
    protected DataController data;

    /**
     * The subcontrollers are built from the panel's matching subpanels and must exist before init
     * registers listeners on them.
     */
    public MainController(ApplicationContext context, MainPanel main)
    {
        this.context = context;
        this.main = main;
        search = new SearchController(context, main.search);
        task = new TaskController(context, main.task);
        data = new DataController(context, main.data);

        init();
    }

    private void init()
    {
        // One handler object receives both search results and task button actions.
        Handler handler = new Handler();
        // search State change handler
        search.addSearchListener(handler);
        // task State change handler
        task.addTaskListener(handler);
        // unfiltered, so that clicks on remote entities set the state too
        addDataListener(new SelectionHandler(), false);
        // The task buttons start in the NONE state until an entity is clicked.
        setSelection(Selection.NONE);
    }

    /**
     * Imports the folder in the background, the connection opened and closed around it.
     */
    protected SwingWorker<Void, Void> importDirectory(final Path path)
    {
        // Returns the worker so callers can wait on it; doImport discards it.
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
        {
            @Override
            protected Void doInBackground() throws Exception
            {
                context.getDbManager().openConnection();
                context.loadDirectory(path);
                context.getDbManager().closeConnection();
                return null;
            }
        };
        worker.execute();
        return worker;
    }

    protected void setSelection(Selection selection)
    {
        task.setState(selection);
    }

    /**
     * Every listener is wrapped before it reaches the data controller: WithoutRemoteData when
     * filtered, WithRemoteData otherwise.
     */
    protected void addDataListener(DataListener listener, boolean filtered)
    {
        if (filtered)
        {
            data.addDataListener(new WithoutRemoteData(listener));
        }
        else
        {
            data.addDataListener(new WithRemoteData(listener));
        }
    }

    /**
     * Outside callers always get the filtered wrapper; only this class registers unfiltered
     * listeners.
     */
    public void addDataListener(DataListener listener)
    {
        addDataListener(listener, true);
    }

    public void removeDataListener(DataListener listener)
    {
        data.removeDataListener(new DataDecorator(listener));
    }

    /**
     * Sets the task buttons from the clicked entity: remote ones can only be fetched.
     */
    class SelectionHandler extends DataAdapter
    {
        private void select(DicomEntity entity)
        {
            // A Remotable entity sets REMOTE, anything else LOCAL; e.g. clicking a study from a
            // remote search sets REMOTE if that Study is Remotable.
            setSelection(entity instanceof Remotable ? Selection.REMOTE : Selection.LOCAL);
        }

        @Override
        public void singleClicked(Patient entity)
        {
            select(entity);
        }

        @Override
        public void singleClicked(Study entity)
        {
            select(entity);
        }

        @Override
        public void singleClicked(Series entity)
        {
            select(entity);
        }

        @Override
        public void singleClicked(Image entity)
        {
            select(entity);
        }
    }

    class Handler implements SearchListener, TaskListener
    {

        // SearchListener
        @Override
        public void patientsFound(List<Patient> patients)
        {
            // A new result list replaces the shown data, and the selection state returns to NONE.
            data.setPatientData(patients);
            setSelection(Selection.NONE);
        }

        @Override
        public void studiesFound(List<Study> studies)
        {
            data.setStudyData(studies);
            setSelection(Selection.NONE);
        }

        // TaskListener
        @Override
        public void doGet()
        {
            // Both targets are derived from the selected entity; when either is null the get is
            // silently skipped.
            DicomEntity entity = data.getSelectedEntity();
            Target local = DcmHelper.getLocalTarget(entity);
            Target remote = DcmHelper.getRemoteTarget(entity);

            if (local != null && remote != null)
            {
                // Prints progress values to standard output; any other property, such as
                // SwingWorker's own state changes, prints a separator line.
                PropertyChangeListener progress = new PropertyChangeListener()
                {

                    @Override
                    public void propertyChange(PropertyChangeEvent event)
                    {
                        String name = event.getPropertyName();
                        if (name.equals("progress"))
                        {
                            // The value is 0 to 100, as set by WorkerGet.
                            Integer count = (Integer) event.getNewValue();
                            System.out.println(count);
                        }
                        else
                        {
                            System.out.println("------");
                        }
                    }
                };

                Callback<Boolean> done = new Callback<Boolean>()
                {
                    @Override
                    public void callback(Boolean success)
                    {
                        System.out.println(success);
                    }
                };

                // The progress listener is attached before execute so no early progress event is
                // missed.
                WorkerGet worker = new WorkerGet(context, entity, local, remote, done);
                worker.addPropertyChangeListener(progress);
                worker.execute();
            }
        }

        @Override
        public void doSend(Target remote)
        {
            DicomEntity entity = data.getSelectedEntity();
            // Unlike doGet, the local side is always the context's localhost, and the remote
            // target comes from the caller.
            Target local = context.getLocalhost();

            if (entity != null)
            {
                Callback<Void> done = new Callback<Void>()
                {
                    @Override
                    public void callback(Void t)
                    {
                        System.out.println("done");
                    }
                };

                WorkerSend worker = new WorkerSend(context, entity, local, remote, done);
                worker.execute();
            }
        }

        @Override
        public void doDelete()
        {
            // Final so the anonymous callback can capture it and remove the same entity later.
            final DicomEntity entity = data.getSelectedEntity();

            if (entity != null)
            {
                Callback<Boolean> done = new Callback<Boolean>()
                {

                    @Override
                    public void callback(Boolean success)
                    {
                        // Removal happens on the event thread after the worker's done, and only
                        // when the delete completed without exception.
                        if (success)
                        {
                            data.removeEntity(entity);
                        }
                    }
                };
                WorkerDelete worker = new WorkerDelete(context, entity, done);
                worker.execute();
            }
        }

        @Override
        public void doModify()
        {
            // TODO
        }

        @Override
        public void doExport()
        {
            DicomEntity entity = data.getSelectedEntity();
            if (entity != null)
            {
                ExportPanel panel = new ExportPanel();
                // The controller is kept alive by the panel it wires; no reference is kept here.
                new ExportController(context, panel, entity);
                // The dialog is owned by the window holding the main panel.
                JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(main), "Export");
                dialog.getContentPane().add(panel);
                dialog.pack();
                dialog.setVisible(true);
            }
        }

        @Override
        public void doImport()
        {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // Only directories can be chosen; cancelling leaves everything unchanged.
            if (chooser.showOpenDialog(main) == JFileChooser.APPROVE_OPTION)
            {
                importDirectory(chooser.getSelectedFile().toPath());
            }
        }

        @Override
        public void doDicomize()
        {
            // TODO
        }

    }

}
