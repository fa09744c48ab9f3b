/*
 * Holds a queue id, a list of room ids and a come-back flag for a multi-room transfer. The
 * no-argument constructor leaves the list null, the id 0 and the flag false. Room ids here are
 * strings, not the int room ids used in the other request classes.
 */
package queq.hospital.room.datarequest;

import java.util.ArrayList;

public class Request_TransferRoomQueueBackupForMultiRoom {

    private int queue_id;
    private ArrayList<RoomId> room_list;
    private boolean is_come_back;

    public Request_TransferRoomQueueBackupForMultiRoom(){}

    /**
     * Keeps the caller's list instance, so edits to it after construction change this request.
     */
    public Request_TransferRoomQueueBackupForMultiRoom(int queue_id, ArrayList<RoomId> room_list, boolean is_come_back) {
        this.queue_id = queue_id;
        this.room_list = room_list;
        this.is_come_back = is_come_back;
    }

    public int getQueue_id() {
        return queue_id;
    }

    public void setQueue_id(int queue_id) {
        this.queue_id = queue_id;
    }

    public ArrayList<RoomId> getRoom_list() {
        return room_list;
    }

    public void setRoom_list(ArrayList<RoomId> room_list) {
        this.room_list = room_list;
    }

    public boolean isIs_come_back() {
        return is_come_back;
    }

    public void setIs_come_back(boolean is_come_back) {
        this.is_come_back = is_come_back;
    }

    /**
     * Wraps one room id string, so each list element is an object holding a room_id value rather
     * than a bare string.
     */
    public static class RoomId {
        private String room_id;

        public RoomId(String room_id) {
            this.room_id = room_id;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }
    }
}
