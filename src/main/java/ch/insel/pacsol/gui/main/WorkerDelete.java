package ch.insel.pacsol.gui.main;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.gui.Callback;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class WorkerDelete extends SwingWorker<Boolean, Void>
{
    private ApplicationContext context;
    private DicomEntity entity;
    private Callback<Boolean> callback;

    public WorkerDelete(ApplicationContext context, DicomEntity entity, Callback<Boolean> callback)
    {
        this.context = context;
        this.entity = entity;
        this.callback = callback;
    }

    /**
     * Runs off the event thread; the connection is closed also if delete throws, and the failure
     * surfaces through get in done.
     */
    @Override
    protected Boolean doInBackground() throws Exception
    {
        try
        {
            context.getDbManager().openConnection();
            context.delete(entity);
        }
        finally
        {
            context.getDbManager().closeConnection();
        }
        return true;
    }

    /**
     * Runs on the event thread, so the callback may touch Swing components.
     */
    @Override
    protected void done()
    {
        Boolean success = false;

        try
        {
            success = get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            e.printStackTrace();
        }
        // On failure the callback gets false.
        callback.callback(success);
    }

}
