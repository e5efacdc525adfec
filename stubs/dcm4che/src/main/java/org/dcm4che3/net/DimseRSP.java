// Stands in for dcm4che's org.dcm4che3.net.DimseRSP: holds only the members pacsol calls (next(),
// getCommand()).
package org.dcm4che3.net;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

import org.dcm4che3.data.Attributes;

/** The responses to one request, taken one by one with next(). */
public class DimseRSP extends DimseRSPHandler {

    private final Queue<Attributes> commands = new ArrayDeque<>();
    private boolean finished;
    private Attributes command;

    DimseRSP(int msgId) {
        super(msgId);
    }

    @Override
    public synchronized void onDimseRSP(Association as, Attributes cmd, Attributes data) {
        commands.add(cmd);
        if (!Status.isPending(cmd.getInt(org.dcm4che3.data.Tag.Status, -1)))
            finished = true;
        notifyAll();
    }

    @Override
    synchronized void onClose(Association as) {
        finished = true;
        notifyAll();
    }

    /** Waits for the next response; false when there is none (after the final one, or on close). */
    public synchronized boolean next() throws IOException, InterruptedException {
        while (commands.isEmpty() && !finished)
            wait();
        command = commands.poll();
        return command != null;
    }

    /** The response that the last next() took. */
    public synchronized Attributes getCommand() {
        return command;
    }
}
