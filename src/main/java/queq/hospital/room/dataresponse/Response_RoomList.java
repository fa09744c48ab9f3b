package queq.hospital.room.dataresponse;

import java.util.ArrayList;

import queq.hospital.room.datamodel.RoomData;

/**
 * Carries a list of room data entries that starts empty, so the getter returns null only after
 * setRoom_list(null).
 */
public class Response_RoomList extends ResponseReturn {

    private ArrayList<RoomData> room_list = new ArrayList<>();

    public ArrayList<RoomData> getRoom_list() {
        return room_list;
    }

    public void setRoom_list(ArrayList<RoomData> room_list) {
        this.room_list = room_list;
    }
}
