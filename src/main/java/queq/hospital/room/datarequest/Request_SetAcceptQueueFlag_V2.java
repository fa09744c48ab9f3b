/*
 * Holds an accept flag scoped to a station and a room, with an optional reason. The one-argument
 * constructor leaves both ids at 0 and the reason null.
 */
package queq.hospital.room.datarequest;

public class Request_SetAcceptQueueFlag_V2 {

    private int accept_flag;
    private int station_id;
    private int room_id;
    private String reason;

    public Request_SetAcceptQueueFlag_V2(int accept_flag) {
        this.accept_flag = accept_flag;
    }

    /**
     * The parameter order (station, room, flag, reason) differs from the field order, and the
     * first three are all int, so swapped arguments still compile and land in the wrong fields.
     */
    public Request_SetAcceptQueueFlag_V2(int station_id, int room_id, int accept_flag, String reason) {
        this.station_id = station_id;
        this.room_id = room_id;
        this.accept_flag = accept_flag;
        this.reason = reason;
    }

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

    public int getAccept_flag() {
        return accept_flag;
    }

    public void setAccept_flag(int accept_flag) {
        this.accept_flag = accept_flag;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
