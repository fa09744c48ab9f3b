/*
 * Wraps a list of RoomList entries that starts empty rather than null.
 */
package queq.hospital.room.datarequest;

import java.util.ArrayList;

import queq.hospital.room.dataresponse.RoomList;

public class Request_StationRoomList {

    private ArrayList<RoomList> room_list = new ArrayList<>();

    public ArrayList<RoomList> getRoom_list() {
        return room_list;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through this
     * object.
     */
    public void setRoom_list(ArrayList<RoomList> room_list) {
        this.room_list = room_list;
    }
}
