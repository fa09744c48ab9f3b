/*
 * Holds one queue id, supplied at construction and replaceable later through its setter.
 */
package queq.hospital.room.datarequest;

public class Request_ConfirmQueue {

    private int queue_id;

    public Request_ConfirmQueue(int queue_id) {
        this.queue_id = queue_id;
    }

    public int getQueue_id() {
        return queue_id;
    }

    public void setQueue_id(int queue_id) {
        this.queue_id = queue_id;
    }
}
