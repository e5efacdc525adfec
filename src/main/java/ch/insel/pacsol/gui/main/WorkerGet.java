/*
 * Fetches an entity from a remote target in the background. A StoreSCP listens on the local target
 * while context.get runs inside an opened database connection, and its listener stores each
 * received dataset and reports progress from 0 to 100 against the image count taken first. The
 * result is true only if get succeeded and no store failed; done passes it, or false when
 * doInBackground threw, to the callback.
 */
package ch.insel.pacsol.gui.main;

import ch.insel.pacsol.data.ApplicationContext;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.gui.Callback;
import ch.insel.pacsol.service.dcm.DcmManager;
import ch.insel.pacsol.service.dcm.net.StoreEvent;
import ch.insel.pacsol.service.dcm.net.StoreListener;
import ch.insel.pacsol.service.dcm.net.StoreSCP;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class WorkerGet extends SwingWorker<Boolean, Integer>
{
    private ApplicationContext context;
    private DicomEntity entity;
    private Target local;
    private Target remote;
    private Callback<Boolean> callback;
    // Set by the store listener when a received image could not be stored.
    private volatile boolean storeFailed;

    public WorkerGet(ApplicationContext context, DicomEntity entity, Target local, Target remote, Callback<Boolean> callback)
    {
        this.context = context;
        this.entity = entity;
        this.local = local;
        this.remote = remote;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground() throws Exception
    {
        StoreSCP storeSCP = new StoreSCP(local);
        DcmManager dcm = context.getDcmManager();
        // Taken before the listener starts, since each store event divides by it.
        final int total = dcm.countImages(entity, local, remote);
        // A final copy, so the anonymous listener can use the context.
        final ApplicationContext ctx = context;
        storeSCP.addStoreListener(new StoreListener()
        {

            @Override
            public void store(StoreEvent event)
            {
                // TODO add data, do not continuously store
                int count = event.getCount();
                // E.g. 3 of 8 images gives 100*3/8 = 37; the cap at 100 guards against more images
                // arriving than counted, since setProgress rejects values above 100.
                int progress = 100 * count / total;
                setProgress(Math.min(progress, 100));
                try
                {
                    if (event.getData() != null)
                    {
                        ctx.store(event.getData());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A failed store does not stop the transfer; it only turns the final result
                    // false.
                    storeFailed = true;
                }
                if (event.isComplete())
                {
                    setProgress(100);
                }
            }
        });
        // Started before the get, so the listener is ready when the remote begins sending.
        storeSCP.start();

        Boolean success;
        try
        {
            context.getDbManager().openConnection();
            success = context.get(entity, local, remote);
        }
        finally
        {
            // Also when the get throws, so the listener's port is free for the next get.
            context.getDbManager().closeConnection();
            storeSCP.stop();
        }
        // E.g. get returns true but one store threw, so the result is false.
        return success && !storeFailed;
    }

    @Override
    protected void done()
    {
        // Stays false when get throws, so the callback is always called.
        Boolean success = false;

        try
        {
            success = get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            e.printStackTrace();
        }
        callback.callback(success);
    }

}
