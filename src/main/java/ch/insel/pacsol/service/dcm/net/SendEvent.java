package ch.insel.pacsol.service.dcm.net;

/**
 * Send event: count of the files sent so far out of the total
 */
public class SendEvent {

    protected int count;
    protected int total;

    public SendEvent(int count, int total) {
        this.count = count;
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }
}
