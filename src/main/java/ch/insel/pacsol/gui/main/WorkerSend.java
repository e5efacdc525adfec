/*
 * Sends an entity's files from the local to a remote target in the background with a StoreSCU,
 * turning each send event into progress from 0 to 100. done reads the result on the event thread
 * and calls the callback only when doInBackground finished without exception; on failure the stack
 * trace is printed and the callback is skipped.
 */
package ch.insel.pacsol.gui.main;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.gui.Callback;
import ch.insel.pacsol.service.dcm.net.SendEvent;
import ch.insel.pacsol.service.dcm.net.SendListener;
import ch.insel.pacsol.service.dcm.net.StoreSCU;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class WorkerSend extends SwingWorker<Void, Integer>
{
    private ApplicationContext context;
    private DicomEntity entity;
    private Target local;
    private Target remote;
    private Callback<Void> callback;

    public WorkerSend(ApplicationContext context, DicomEntity entity, Target local, Target remote, Callback<Void> callback)
    {
        this.context = context;
        this.entity = entity;
        this.local = local;
        this.remote = remote;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground() throws Exception
    {
        StoreSCU storeSCU = new StoreSCU(local, remote);
        context.getDcmManager();
        storeSCU.addSendListener(new SendListener()
        {

            @Override
            public void send(SendEvent event)
            {
                int count = event.getCount();
                int total = event.getTotal();
                // E.g. 5 of 20 files sent gives 100*5/20 = 25.
                int progress = 100 * count / total;
                setProgress(progress);
            }
        });
        // The files are found through the path FileHelper derives from the entity.
        storeSCU.store(FileHelper.getFullPath(entity));
        return null;
    }

    @Override
    protected void done()
    {
        try
        {
            // Read Future to catch exceptions
            get();
            // Reached only after get returned normally, so the callback means success.
            callback.callback(null);
        }
        catch (InterruptedException | ExecutionException e)
        {
            e.printStackTrace();
        }
    }

}
