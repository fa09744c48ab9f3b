/*
 * Holds a queue id, a list of station codes, a come-back flag, a status code and a comment for a
 * station transfer. Neither constructor sets status or comment, so they stay 0 and null unless the
 * setters are used. The no-argument constructor also leaves the station list null.
 */
package queq.hospital.room.datarequest;

import java.util.ArrayList;

public class Request_TransferStationQueue {

    private int queue_id;
    private ArrayList<StationCode> station_list;
    private boolean is_come_back;
    private int status;
    private String comment;

    public Request_TransferStationQueue(){}

    /**
     * Keeps the given list reference rather than copying it.
     */
    public Request_TransferStationQueue(int queue_id, ArrayList<StationCode> station_list, boolean is_come_back) {
        this.queue_id = queue_id;
        this.station_list = station_list;
        this.is_come_back = is_come_back;
    }

    public int getQueue_id() {
        return queue_id;
    }

    public void setQueue_id(int queue_id) {
        this.queue_id = queue_id;
    }

    public ArrayList<StationCode> getStation_list() {
        return station_list;
    }

    public void setStation_list(ArrayList<StationCode> station_list) {
        this.station_list = station_list;
    }

    public boolean isIs_come_back() {
        return is_come_back;
    }

    public void setIs_come_back(boolean is_come_back) {
        this.is_come_back = is_come_back;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Wraps one station code string, so each list element is an object holding a station_code
     * value.
     */
    public static class StationCode {
        private String station_code;

        public StationCode(String station_code) {
            this.station_code = station_code;
        }

        public String getStation_code() {
            return station_code;
        }

        public void setStation_code(String station_code) {
            this.station_code = station_code;
        }
    }
}
