/*
 * Pairs a room id with a station id; with no constructor, both read as 0 until set.
 */
package queq.hospital.room.datarequest;

public class StationList_V3 {

    private int room_id;
    private int station_id;

    public int getStation_id() {
        return station_id;
    }

    public void setStation_id(int station_id) {
        this.station_id = station_id;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }
}
