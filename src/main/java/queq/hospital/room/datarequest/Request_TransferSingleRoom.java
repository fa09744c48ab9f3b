/*
 * Holds a queue id, a target room id, a come-back flag and a comment for moving a queue to one
 * room. With no constructor declared, the fields start as 0, 0, false and null until the setters
 * are called.
 */
package queq.hospital.room.datarequest;

public class Request_TransferSingleRoom {

    private int queue_id;
    private int room_id;
    private boolean is_come_back;
    private String comment;

    public int getQueue_id() {
        return queue_id;
    }

    public void setQueue_id(int queue_id) {
        this.queue_id = queue_id;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public boolean isIs_come_back() {
        return is_come_back;
    }

    public void setIs_come_back(boolean is_come_back) {
        this.is_come_back = is_come_back;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
