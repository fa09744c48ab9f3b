/*
 * Holds a flag for limiting a room listing to the department, plus optional station and room ids.
 * The one-argument constructor leaves both ids at 0.
 */
package queq.hospital.room.datarequest;

public class Request_RoomList {

    private boolean only_indepartment;
    private int station_id;
    /**
     * The room id is set only through the three-argument constructor; no accessor reads or changes
     * it here.
     */
    private int room_id;

    public Request_RoomList(boolean only_indepartment) {
        this.only_indepartment = only_indepartment;
    }

    public Request_RoomList(boolean only_indepartment, int station_id, int room_id) {
        this.only_indepartment = only_indepartment;
        this.station_id = station_id;
        this.room_id = room_id;
    }

    public boolean isOnly_indepartment() {
        return only_indepartment;
    }

    public void setOnly_indepartment(boolean only_indepartment) {
        this.only_indepartment = only_indepartment;
    }

    public int getStation_id() {
        return station_id;
    }

    public void setStation_id(int station_id) {
        this.station_id = station_id;
    }
}
